/*
 * Runs the community client end to end. Before each test a CommunityServer serves the example
 * world on a free loopback port from a daemon thread, and open() loads the example page, rewritten
 * to that port and a mode, into an AppletHost. Every read of a section and every press goes
 * through edt, so it runs on the AWT event thread, where onAnswer also changes the sections. until
 * polls such a check because the server's answers arrive over the socket at their own pace. Small
 * helpers find entries by the end of their text, press at computed points, fire popup commands and
 * open a second socket that acts as another user.
 */
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.EventQueue;
import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Vector;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The community client on the applet host, talking to the server stand-in on a free loopback port. */
public class CommunityTest {
  ServerSocket server;
  AppletHost host;
  BXApplet app;

  @Before
  public void startServer() throws Exception {
    // Port 0 lets the system choose a free port, so the page must be rewritten to getLocalPort()
    // rather than keep its own.
    server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
    CommunityServer world = new CommunityServer(new File("examples/community.world"));
    // An IOException from serve is swallowed, so this thread ends without failing the test, for
    // example once stop() has closed the server socket.
    Thread serving = new Thread(() -> {
      try {
        world.serve(server);
      } catch (IOException closed) {
      }
    });
    // A daemon thread cannot keep the JVM alive if serve is still blocked when the tests end.
    serving.setDaemon(true);
    serving.start();
  }

  @After
  public void stop() throws Exception {
    // host is still null if a test failed before open, and modeBitsHideSections clears it after
    // closing each host.
    if (host != null)
      host.close();
    server.close();
  }

  /** Starts the example page with the test server's port and that mode; waits for the start room. */
  void open(int mode) throws Exception {
    // The example page is copied, never edited. Its port 4711 becomes the real port, and value="0"
    // becomes the mode, e.g. value="8" for open(8).
    Path page = Files.createTempFile("community", ".html");
    page.toFile().deleteOnExit();
    Files.writeString(page, Files.readString(Path.of("examples/community.html"))
        .replace("4711", "" + server.getLocalPort()).replace("value=\"0\"", "value=\"" + mode + "\""));
    host = new AppletHost(page.toFile());
    host.open();
    app = (BXApplet) host.getApplet("navigator");
    // open returns only after the first IN line has set curRoom, so every test starts inside a
    // room.
    until(() -> app.get_curRoom() != null);
  }

  /**
   * The FutureTask runs the check on the event thread. get waits at most five seconds and rethrows
   * a failed assertion inside it, wrapped in an ExecutionException.
   */
  static <T> T edt(Callable<T> task) throws Exception {
    FutureTask<T> f = new FutureTask<>(task);
    EventQueue.invokeLater(f);
    return f.get(5, TimeUnit.SECONDS);
  }

  /**
   * Each round runs the check on the event thread and then sleeps 20 ms. The test fails with
   * "timed out" once five seconds have passed.
   */
  static void until(Callable<Boolean> test) throws Exception {
    long end = System.currentTimeMillis() + 5000;
    while (!edt(test)) {
      assertTrue("timed out", System.currentTimeMillis() < end);
      Thread.sleep(20);
    }
  }

  /** The texts of the section's entries, in order or sorted. */
  static String shown(Section section, boolean sorted) {
    // sort(null) orders by the strings' natural order, so lists whose order depends on the server
    // compare stably, e.g. "Old chair|Red lamp".
    Vector texts = new Vector();
    for (int i = 0; i < section.lines.size(); i++)
      texts.add(((Section.Line) section.lines.elementAt(i)).text);
    if (sorted)
      texts.sort(null);
    return String.join("|", texts);
  }

  /**
   * The match is on the end of the text because room entries carry a count in front: " (3) Lobby"
   * matches "Lobby". The first match wins.
   */
  static Section.Line line(Section section, String text) {
    for (int i = 0; i < section.lines.size(); i++)
      if (((Section.Line) section.lines.elementAt(i)).text.endsWith(text))
        return (Section.Line) section.lines.elementAt(i);
    return null;
  }

  /** A press on the section: on its header (null) or on the entry whose text ends so. */
  static void press(Section section, String text) throws Exception {
    edt(() -> {
      // A header press uses y 5, inside the first LINE_HEIGHT (18) pixels. The entry at index i is
      // hit at 18 + i*18 + 9, the middle of its row: the second entry gets 45, and entryAt gives
      // (45-18)/18 = 1. A text with no entry gives index -1 and y 9, which is a header press.
      int y = text == null ? 5 : Section.LINE_HEIGHT + section.lines.indexOf(line(section, text)) * Section.LINE_HEIGHT + 9;
      // x 30 lies past the 22-pixel left edge of the entry texts. Click count 1, no popup trigger.
      section.dispatchEvent(new MouseEvent(section, MouseEvent.MOUSE_PRESSED, 0, 0, 30, y, 1, false));
      return null;
    });
  }

  /** Whether the room popup's entry with that command is enabled. */
  boolean enabled(String command) throws Exception {
    // The command must exist: an index of -1 would make getItem throw.
    return edt(() -> app.rooms.popup.getItem(app.rooms.popup.getItemIndex(command)).isEnabled());
  }

  /** Chooses the room popup's entry with that command, as a click on it does. */
  void choose(String command) throws Exception {
    edt(() -> {
      MenuItem item = app.rooms.popup.getItem(app.rooms.popup.getItemIndex(command));
      // An ACTION_PERFORMED dispatched on the item reaches its listeners, that is the section's
      // actionPerformed, just as a click does.
      item.dispatchEvent(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, command));
      return null;
    });
  }

  /** Another client of the server, sending these lines. */
  Socket other(String... lines) throws Exception {
    // The caller owns the socket and closes it. The PrintWriter flushes on each println, so the
    // lines leave at once.
    Socket socket = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
    PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
    for (String line : lines)
      out.println(line);
    return socket;
  }

  @Test
  public void roomListShowsTheRoomsWithUsersAndMarksTheCurrentOne() throws Exception {
    open(0);
    press(app.rooms, null);
    // The rooms appear in the server's order, each labelled "(users) name".
    until(() -> shown(app.rooms, false).equals(" (3) Lobby| (1) Garden"));
    edt(() -> {
      // The current room's entry carries markedFont and the u_scme icon. Every other room carries
      // plainFont and u_scdef.
      assertSame(app.rooms.markedFont, line(app.rooms, "Lobby").font);
      assertSame(app.getIcon("u_scme"), line(app.rooms, "Lobby").icon);
      assertSame(app.rooms.plainFont, line(app.rooms, "Garden").font);
      assertSame(app.getIcon("u_scdef"), line(app.rooms, "Garden").icon);
      return null;
    });
  }

  @Test
  public void openingAnotherRoomMovesTheUserAndTheMark() throws Exception {
    open(0);
    press(app.rooms, null);
    // This waits for both rooms so that the next press lands on a real entry.
    until(() -> app.rooms.entryCount == 2);
    press(app.rooms, "Garden");
    // With another room than the current one selected, the "o" entry is enabled.
    assertTrue(enabled("o"));
    choose("o");
    // The user has moved: Lobby goes from 3 users to 2, Garden from 1 to 2, and the mark moves to
    // Garden.
    until(() -> shown(app.rooms, false).equals(" (2) Lobby| (2) Garden")
        && line(app.rooms, "Garden").font == app.rooms.markedFont && line(app.rooms, "Lobby").font == app.rooms.plainFont);
    press(app.rooms, "Garden");
    // "o" is disabled for the room the user is already in.
    assertFalse(enabled("o"));
    press(app.rooms, "Lobby");
    assertTrue(enabled("o"));
    // A press on no room selects none: the open entry then does nothing.
    edt(() -> {
      app.rooms.dispatchEvent(new MouseEvent(app.rooms, MouseEvent.MOUSE_PRESSED, 0, 0, 30, 200, 1, false));
      return null;
    });
    choose("o");
    // Waiting for my objects gives any ENTER sent by the empty choice time to arrive; curRoom
    // still being Garden shows that none was sent.
    press(app.mine, null);
    until(() -> app.mine.entryCount == 2);
    assertEquals("Garden", app.get_curRoom().getName());
    assertEquals(" (2) Lobby| (2) Garden", edt(() -> shown(app.rooms, false)));
  }

  @Test
  public void allObjectsOfTheCurrentRoomShowInTheSceneSection() throws Exception {
    // Mode 8 is the only mode that adds the "r" popup entry, as modeBitsHideSections checks.
    open(8);
    press(app.rooms, null);
    until(() -> app.rooms.entryCount == 2);
    press(app.rooms, "Lobby");
    // Lobby is the current room here, so "o" is off while "r" stays on.
    assertFalse(enabled("o"));
    assertTrue(enabled("r"));
    choose("r");
    // Choosing "r" closes the room list and opens the scene section with the room's objects.
    until(() -> !app.rooms.open && app.scene.open && shown(app.scene, true).equals("Old chair|Red lamp"));
  }

  @Test
  public void sceneObjectsListAndShowTheObjectPressed() throws Exception {
    open(0);
    press(app.scene, null);
    until(() -> shown(app.scene, true).equals("Old chair|Red lamp"));
    press(app.scene, "Old chair");
    // The info section turns visible. Its one line is "e64", the text at Texts.text[64], followed
    // by the object's name.
    until(() -> app.info.isVisible() && shown(app.info, false).equals("e64Old chair"));
  }

  @Test
  public void myObjectsListAndShowTheObjectPressed() throws Exception {
    open(0);
    press(app.mine, null);
    until(() -> shown(app.mine, true).equals("Blue hat|Teddy bear"));
    press(app.mine, "Teddy bear");
    until(() -> app.info.isVisible() && shown(app.info, false).equals("e64Teddy bear"));
  }

  @Test
  public void objectInfoTakesUpdatesOfItsObjectOnly() throws Exception {
    open(0);
    press(app.scene, null);
    until(() -> app.scene.entryCount == 2);
    press(app.scene, "Old chair");
    // The other user's SET lines rename objects 12 and 11. Through the UPD lines that follow, the
    // scene shows both new names, while the info section changes only for the object it shows.
    other("SET 12 New chair", "SET 11 Green lamp").close();
    until(() -> shown(app.scene, true).equals("Green lamp|New chair"));
    assertEquals("e64New chair", edt(() -> shown(app.info, false)));
  }

  @Test
  public void modeBitsHideSections() throws Exception {
    // Each row holds a mode, then whether rooms, scene and mine are visible. E.g. {4, 1, 0, 0}:
    // mode 4 hides the scene and my objects.
    int[][] cases = { { 2, 0, 0, 0 }, { 4, 1, 0, 0 }, { 8, 1, 1, 0 }, { 0, 1, 1, 1 } };
    for (int[] c : cases) {
      open(c[0]);
      assertEquals(c[1] == 1, app.rooms.isVisible());
      assertEquals(c[2] == 1, app.scene.isVisible());
      assertEquals(c[3] == 1, app.mine.isVisible());
      assertFalse(app.info.isVisible());
      // The all-objects entry is there with bit 8 only.
      assertEquals(c[0] == 8, app.rooms.popup.getItemIndex("r") >= 0);
      // Closing and clearing host lets the next row open a fresh page and keeps stop() from
      // closing it twice.
      host.close();
      host = null;
    }
  }

  @Test
  public void aRoomLeftEmptyLeavesTheListAndComesBackWhenEntered() throws Exception {
    open(0);
    press(app.rooms, null);
    // The other user enters room 3, which adds Cellar with one user. When it leaves, the empty
    // room drops off the list; entering again brings it back.
    Socket other = other("ENTER 3");
    until(() -> shown(app.rooms, false).equals(" (3) Lobby| (1) Garden| (1) Cellar"));
    new PrintWriter(other.getOutputStream(), true).println("LEAVE");
    until(() -> shown(app.rooms, false).equals(" (3) Lobby| (1) Garden"));
    new PrintWriter(other.getOutputStream(), true).println("ENTER 3");
    until(() -> shown(app.rooms, false).equals(" (3) Lobby| (1) Garden| (1) Cellar"));
    other.close();
  }

  /**
   * Records, in order, each id the registry reports as removed.
   */
  static class Listener implements RegistryListener {
    Integer key;
    Vector told = new Vector();

    Listener(int key) {
      this.key = key;
    }

    public Object getKey() {
      return key;
    }

    public String getName() {
      return "listener " + key;
    }

    public void itemRemoved(Integer id) {
      told.add(id);
    }
  }

  @Test
  public void registryKeepsItemsOnceAndTellsListenersOfRemovals() {
    Registry r = new Registry("1", "scene");
    CommunityObject lamp = new CommunityObject(11, 1, "Red lamp");
    r.putItem(lamp);
    // An item whose id is already there is ignored: getItem(11) stays the first lamp, and there
    // are two items in all.
    r.putItem(new CommunityObject(11, 2, "Red lamp again"));
    r.putItem(new CommunityObject(12, 2, "Old chair"));
    assertSame(lamp, r.getItem(11));
    assertEquals(2, java.util.Collections.list(r.enumerateItems()).size());
    // findByIndex looks up the index the client gave an object; index 0 matches none.
    assertSame(lamp, r.findByIndex(1));
    assertNull(r.findByIndex(0));
    // The retired table is filled directly, so findRetired can be checked without a server.
    r.retired.put(lamp.getKey(), lamp);
    assertSame(lamp, r.findRetired(1));
    assertNull(r.findRetired(2));
    assertNull(r.findQueued(1));

    Listener one = new Listener(1), two = new Listener(2);
    r.addListener(one);
    r.addListener(two);
    assertSame(two, r.findListener("listener 2"));
    assertSame(one, r.getListener(1));
    assertSame(lamp, r.removeItem(11));
    assertNull(r.getItem(11));
    // Removing id 99, which is not there, returns null, yet both listeners are told of it, as
    // "[11, 99]" shows.
    assertNull(r.removeItem(99));
    assertEquals("[11, 99]", one.told.toString());
    assertEquals("[11, 99]", two.told.toString());
  }

  @Test
  public void registryTakesLabelIdAndCountFromTheServerLine() {
    // A server line gives the registry its label from the kind, then its id, its count from the
    // number, and its name.
    Registry room = new Registry(new AnswerLine("ROOM 3 2 Blue hall"));
    assertEquals("ROOM", room.getLabel());
    assertEquals("3", room.getId());
    assertEquals("Blue hall", room.getName());
    assertEquals(2, room.getCount());
    // A one-word line gives that word as the id and an empty label. An empty line gives a null id.
    Registry idOnly = new Registry(new AnswerLine("7"));
    assertEquals("7", idOnly.getId());
    assertEquals("", idOnly.getLabel());
    assertNull(new Registry(new AnswerLine("")).getId());
  }
}
