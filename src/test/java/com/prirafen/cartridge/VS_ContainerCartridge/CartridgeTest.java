/*
 * Runs the cartridge's lifecycle calls and three pipelets against a fresh session and pipeline
 * dictionary in each test, with stdout captured so the log lines can be checked. run configures a
 * pipelet from key-value pairs, initialises it and executes it. Its return code is compared with 1
 * for success and 2 for error, and an error also puts ErrorText in the dictionary. One test runs a
 * single pipelet from two threads and holds the first thread at a log line, to check that the two
 * requests keep their values apart.
 */
package com.prirafen.cartridge.VS_ContainerCartridge;

import static org.junit.Assert.*;

import com.intershop.beehive.core.pipeline.Pipelet;
import com.intershop.beehive.core.pipeline.PipelineDictionary;
import com.intershop.beehive.core.session.FWSession;
import com.intershop.beehive.core.util.FWHashtable;
import com.prirafen.cartridge.VS_ContainerCartridge.pipelet.VS_DumpPD;
import com.prirafen.cartridge.VS_ContainerCartridge.pipelet.VS_GetValueFromSession;
import com.prirafen.cartridge.VS_ContainerCartridge.pipelet.VS_WriteFormValuesToSession;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class CartridgeTest
{
	private final PrintStream oldOut = System.out;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private FWSession session;
	private PipelineDictionary dict;

	@Before
	public void setUp()
	{
		System.setOut(new PrintStream(out, true));
		session = new FWSession();
		// The pipelets are handed only the dictionary; this is the session the tests expect them
		// to use.
		FWSession.setCurrent(session);
		dict = new PipelineDictionary();
		dict.putFormValue("color", "blue");
		dict.putFormValue("size", "42");
	}

	@After
	public void tearDown()
	{
		System.setOut(oldOut);
		// Cleared so that no session carries over into the next test.
		FWSession.setCurrent(null);
	}

	private int run(Pipelet pipelet, String... config) throws Exception
	{
		FWHashtable table = new FWHashtable();
		// config alternates key and value; an odd count would index past the end of the array.
		for (int i = 0; i < config.length; i += 2)
			table.put(config[i], config[i + 1]);
		pipelet.setConfiguration(table);
		pipelet.init();
		return pipelet.execute(dict);
	}

	private int get(String variable) throws Exception
	{
		return run(new VS_GetValueFromSession(), "Keyname", "Found", "SessionVariable", variable);
	}

	@Test
	public void lifeCycleLogsEachStepAndSucceeds()
	{
		VS_ContainerCartridge cartridge = new VS_ContainerCartridge();
		assertTrue(cartridge.onPreStartup());
		assertTrue(cartridge.onPowertierInit());
		assertTrue(cartridge.onPostStartup());
		assertTrue(cartridge.shutdown());
		// The text must match exactly: the constructor logs too, and every line, the last
		// included, ends with the system line separator.
		assertEquals(String.join(System.lineSeparator(),
			"2 core.StdInfo1 VS_ContainerCartridge()",
			"2 core.StdInfo1 VS_ContainerCartridge.onPreStartup()",
			"2 core.StdInfo1 VS_ContainerCartridge.onPowertierInit()",
			"2 core.StdInfo1 VS_ContainerCartridge.onPostStartup()",
			"2 core.StdInfo1 VS_ContainerCartridge.shutdown()", ""), out.toString());
	}

	@Test
	public void writeFormValuesStoresEachAsT_NameInSession() throws Exception
	{
		assertEquals(1, run(new VS_WriteFormValuesToSession()));
		// Each form value is stored as T_ plus its form key.
		assertEquals("blue", session.getObject("T_color"));
		assertEquals("42", session.getObject("T_size"));
		assertNull(dict.get("ErrorText"));
	}

	@Test
	public void writeFormValuesWithoutSessionGivesError() throws Exception
	{
		FWSession.setCurrent(null);
		// With no current session, the pipelet returns 2 and sets ErrorText.
		assertEquals(2, run(new VS_WriteFormValuesToSession()));
		assertNotNull(dict.get("ErrorText"));
	}

	@Test
	public void getValuePutsSessionValueUnderKeyname() throws Exception
	{
		run(new VS_WriteFormValuesToSession());
		assertEquals(1, get("size"));
		assertEquals("42", dict.get("Found"));
		assertNull(dict.get("ErrorText"));
	}

	@Test
	public void getValueWithoutSessionOrValueGivesError() throws Exception
	{
		// The session exists but holds no T_size, which is also an error and leaves Found unset.
		assertEquals(2, get("size"));
		assertNotNull(dict.get("ErrorText"));
		assertNull(dict.get("Found"));
		FWSession.setCurrent(null);
		// A fresh dictionary, so the ErrorText checked next comes from this run.
		dict = new PipelineDictionary();
		assertEquals(2, get("size"));
		assertNotNull(dict.get("ErrorText"));
	}

	@Test
	public void getValueRunByTwoRequestsAtOnceGivesEachItsOwnSessionsValue() throws Exception
	{
		final VS_GetValueFromSession pipelet = new VS_GetValueFromSession();
		final CountDownLatch readFirst = new CountDownLatch(1), secondDone = new CountDownLatch(1);
		final PipelineDictionary first = dict;
		// Any exception in the first request is dropped, so it would show up only as a missing
		// Found in first.
		final Thread thread = new Thread(() -> { try { pipelet.execute(first); } catch (Exception e) { } });
		// the first request stops after its read, at the log line before its put, till the second is done
		System.setOut(new PrintStream(out, true) {
			public void println(String line)
			{
				super.println(line);
				// Only the first request's own 'Trying to write' line blocks; the main thread's
				// lines pass straight through.
				if (Thread.currentThread() != thread || !line.contains("Trying to write"))
					return;
				readFirst.countDown();
				try { secondDone.await(); } catch (InterruptedException e) { }
			}
		});
		FWHashtable config = new FWHashtable();
		config.put("Keyname", "Found");
		config.put("SessionVariable", "color");
		pipelet.setConfiguration(config);
		pipelet.init();
		session.putObject("T_color", "blue");
		dict = new PipelineDictionary();
		thread.start();
		// The wait is bounded, so a first request that never logs fails the test instead of
		// hanging it.
		assertTrue("first request read its value", readFirst.await(5, TimeUnit.SECONDS));
		FWSession other = new FWSession();
		other.putObject("T_color", "red");
		// The second request sees another session, holding red, while the first is still paused
		// between its read and its write.
		FWSession.setCurrent(other);
		assertEquals(1, pipelet.execute(dict));
		secondDone.countDown();
		thread.join();
		// Each dictionary holds its own session's value, so the shared pipelet did not let either
		// execute overwrite what the other had read.
		assertEquals("blue", first.get("Found"));
		assertEquals("red", dict.get("Found"));
	}

	@Test
	public void dumpLogsPointThenEntriesThenFormValues() throws Exception
	{
		run(new VS_WriteFormValuesToSession());
		get("color");
		assertEquals(1, run(new VS_DumpPD(), "Dumpname", "End"));
		String log = out.toString();
		// The expected order is the point line, then the dictionary entries separated by tabs,
		// then the form pairs after their header.
		int reached = log.indexOf("1 core.StdInfo1 VS_DumpPD - point End reached.");
		int entry = log.indexOf("1 core.StdInfo1 \tFound\tblue");
		int forms = log.indexOf("Form key - value pairs");
		assertTrue(log, reached >= 0 && reached < entry && entry < forms);
		assertTrue(log, log.indexOf("\tcolor\tblue") > forms && log.indexOf("\tsize\t42") > forms);
	}
}
