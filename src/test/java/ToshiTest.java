/*
 * Runs toshi next to the page's x3d Browser applet under AppletHost and checks how it reacts to
 * sensor and timer events in the scene. Before each test, the setup waits until toshi prints that
 * it found the browser and added its observer, and until this class's own observer receives event
 * id 3. A test writes a field through the Browser, where toshi's observers see it. It then reads
 * node fields, the bound viewpoint and the captured stdout, where AppletHost prints every
 * showDocument request. Results that depend on running timers are polled by await for up to five
 * seconds.
 */
import static org.junit.Assert.*;

import java.awt.Event;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import x3d.Browser;
import x3d.EventObserver;
import x3d.Field;

/** toshi on src/test/resources/toshi.html beside the 3D browser stand-in; sensors fired as its buttons do. */
public class ToshiTest implements EventObserver {
  static final File PAGE = new File("src/test/resources/toshi.html");
  /**
   * Collects stdout for the whole test; shown clears it after each page request it finds.
   */
  ByteArrayOutputStream out = new ByteArrayOutputStream();
  PrintStream stdout = System.out;
  AppletHost host;
  Browser b;
  toshi t;
  /**
   * Volatile, so a write from whatever thread calls onEvent is seen by the polling loop in await.
   */
  volatile boolean loaded;

  @Before
  public void open() throws Exception {
    System.setOut(new PrintStream(out, true));
    host = new AppletHost(PAGE);
    host.open();
    b = (Browser) host.getApplet("browser");
    t = (toshi) host.getApplet("toshi");
    await("toshi observes", () -> out.toString().contains("Got browser! Observer added."));
    // Told after toshi, so toshi has looked up its nodes and added its observers by then.
    b.addBrowserObserver(this);
    await("loaded", () -> loaded);
  }

  @After
  public void close() {
    host.close();
    System.setOut(stdout);
  }

  public boolean onEvent(int id, Object field, Object data) {
    // Once id 3 has arrived, the flag stays true for the rest of the test.
    loaded |= id == 3;
    return false;
  }

  public boolean onEvent(Event e) {
    return false;
  }

  Field f(String node, String field) {
    return b.getNode(node).getField(field);
  }

  String v(String node, String field) {
    return f(node, field).toString();
  }

  /** touchTime or startTime set to now. */
  void fire(String node, String field) {
    // Seconds since the epoch as a double, so the write looks like a real touch or timer start.
    f(node, field).setValueDouble(System.currentTimeMillis() / 1000.0);
  }

  void await(String what, BooleanSupplier done) throws InterruptedException {
    // The condition is checked first, so a condition already met returns at once; otherwise the
    // loop sleeps 10 ms between tries and fails with the given text after 5000 ms.
    for (long end = System.currentTimeMillis() + 5000; !done.getAsBoolean(); Thread.sleep(10))
      assertTrue(what, System.currentTimeMillis() < end);
  }

  void await(String node, String field, String value) throws InterruptedException {
    await(node + "." + field + " " + value, () -> v(node, field).equals(value));
  }

  void awaitChoice(String node, String value) throws InterruptedException {
    await(node, "whichChoice", value);
  }

  /** Waits for the info page in targetFrame: absolute, or relative to the code base. */
  void shown(String info) throws Exception {
    // Relative names resolve against the page's folder, which AppletHost gives as the code base;
    // 'info' is the expected target frame.
    String line = "showDocument " + (info.startsWith("http:") ? info : PAGE.getAbsoluteFile().getParentFile().toURI() + info) + " info";
    await(line, () -> out.toString().contains(line));
    // Clearing the capture makes a later shown of the same page wait for a new request instead of
    // matching this one.
    out.reset();
  }

  void bound(int camera) {
    assertSame(b.getNode("camera" + camera), b.getProperty("BoundViewpoint"));
    // Each camera N is expected back at its start point {N, 0, 0}, as initialCameraPos shows for
    // camera5.
    assertArrayEquals(new float[] {camera, 0, 0}, f("camera" + camera, "position").getValueFloatArray(0, -1), 0);
  }

  @Test
  public void start() throws Exception {
    // A 'not found' line would mean that a node lookup failed during start.
    assertFalse(out.toString(), out.toString().contains("not found"));
    assertEquals(5, t.cameraCount);
    assertNotNull(t.m_irSwitch); // the last node looked up
    assertNotNull(t.secureTimerActive);
    assertArrayEquals(new float[] {5, 0, 0}, t.initialCameraPos[4], 0);
  }

  @Test
  public void cd() throws Exception {
    fire("m_cdTouch", "touchTime");
    bound(2);
    await("secureTimer", "isActive", "TRUE");
    // Read at once and not awaited: at this point the drive-out timer must not be running.
    assertEquals("FALSE", v("cd_driveOutTimer", "isActive"));
    shown("cd.html");
    // The cd appears, its shadow shows and hides, the drive-in timer starts and the cd hides
    // again, each awaited in turn.
    awaitChoice("cdSwitch", "0");
    awaitChoice("cdShadowSwitch", "0");
    awaitChoice("cdShadowSwitch", "-1");
    await("cd_driveInTimer", "isActive", "TRUE");
    awaitChoice("cdSwitch", "-1");
    // Nothing moved (camera2 current and in place, ROOT at rest): the cd drives out at once.
    f("ROOT", "rotation").setValueFloatArray(0, -1, new float[] {1, 0, 0, 0});
    String secure = v("secureTimer", "startTime");
    fire("m_cdTouch", "touchTime");
    // An unchanged startTime shows that this second touch skipped the secure timer.
    assertEquals(secure, v("secureTimer", "startTime"));
    shown("cd.html");
  }

  @Test
  public void dock() throws Exception {
    // Undock and redock each enable the other's sensor and disable their own, and both show
    // station.html.
    fire("undockTouch", "touchTime");
    shown("station.html");
    await("undockTouch", "enabled", "FALSE");
    await("redockTouch", "enabled", "TRUE");
    fire("redockTouch", "touchTime");
    shown("station.html");
    await("redockTouch", "enabled", "FALSE");
    await("undockTouch", "enabled", "TRUE");
    // The scene's own undock sensor shows undock.html instead, but it still enables redock.
    fire("TS_d_undock-SENSOR", "touchTime");
    shown("undock.html");
    await("redockTouch", "enabled", "TRUE");
    fire("m_dockTouch", "touchTime");
    await("undockTouch", "enabled", "TRUE");
  }

  @Test
  public void ir() throws Exception {
    fire("irTouch", "touchTime");
    // The ir info page is an absolute URL and is passed on unchanged.
    shown("http://localhost/ir.html");
    // Read with no wait: both handy switches are already visible by the time the page request is
    // seen.
    assertEquals("0", v("handySwitch", "whichChoice"));
    assertEquals("0", v("handyShadowSwitch", "whichChoice"));
    awaitChoice("irSwitch", "0");
    awaitChoice("irSwitch", "-1");
    awaitChoice("handySwitch", "-1");
    awaitChoice("handyShadowSwitch", "-1");
    // Undocked, through the menu: camera3, the handy without its shadow.
    fire("m_dockTouch", "touchTime");
    // m_dockTouch comes first, so this IR touch runs in the undocked state.
    fire("m_irTouch", "touchTime");
    bound(3);
    awaitChoice("handySwitch", "0");
    assertEquals("-1", v("handyShadowSwitch", "whichChoice"));
  }

  @Test
  public void irLoopStopsAtFourthCycleTime() throws Exception {
    for (int run = 0; run < 2; run++) { // the count starts anew
      f("irSwitch", "whichChoice").setValueInt(0); // as at the end of handy-TIMER
      f("irTimer", "loop").setValueBool(true);
      for (int i = 0; i < 4; i++) {
        // Checked before each of the four cycleTime events, so the switch must stay on through the
        // first three.
        assertEquals("0", v("irSwitch", "whichChoice"));
        fire("irTimer", "cycleTime");
      }
      // Read right after the fourth event with no wait, so the reaction must be finished when the
      // field write returns.
      assertEquals("-1", v("irSwitch", "whichChoice"));
      assertEquals("FALSE", v("irTimer", "loop"));
      assertEquals("FALSE", v("irTimer", "enabled"));
    }
    // Ending the loop also starts the timer that brings the handy back.
    await("handyBackTimer", "isActive", "TRUE");
  }

  @Test
  public void lid() throws Exception {
    fire("openTouch2", "touchTime");
    shown("open.html");
    // Opening from the scene disables the open-screen sensor, and each touch of the menu's open
    // entry then flips it.
    await("TS_open_screen-SENSOR", "enabled", "FALSE");
    fire("m_openTouch", "touchTime");
    await("TS_open_screen-SENSOR", "enabled", "TRUE");
    fire("m_openTouch", "touchTime");
    await("TS_open_screen-SENSOR", "enabled", "FALSE");
  }

  @Test
  public void power() throws Exception {
    String[] touches = {"powerResetTouch", "m_onTouch", "m_onTouch", "powerResetTouch"};
    for (int i = 0; i < 4; i++) {
      fire(touches[i], "touchTime");
      // Each touch flips the display, whichever of the two sensors it comes from: 1, 0, 1, 0.
      assertEquals(i % 2 == 0 ? "1" : "0", v("displaySwitch", "whichChoice"));
    }
    // Awaited only once at the end; the capture still holds the request from the first touch.
    shown("power.html");
  }

  @Test
  public void viewMenu() throws Exception {
    fire("viewTouch", "touchTime");
    assertEquals("0", v("frameSwitch", "whichChoice"));
    assertEquals("-1", v("menuSwitch", "whichChoice")); // until ScaleLinesetTimer ends
    awaitChoice("menuSwitch", "0");
    // Toshi's own flag is awaited as well as the switch.
    await("menu open", () -> t.menuOpen);
    fire("viewTouch", "touchTime");
    assertEquals("-1", v("menuSwitch", "whichChoice"));
    assertEquals("-1", v("frameSwitch", "whichChoice"));
    // ROOT is turned, so the entries below have a rotation to undo.
    f("ROOT", "rotation").setValueFloatArray(0, -1, new float[] {0, 1, 0, 2});
    String[] entries = {"m_top", "m_left", "m_right", "m_front", "m_back"};
    int[] cameras = {5, 4, 2, 1, 3};
    for (int i = 0; i < 5; i++) {
      // Each camera is pushed off to {7, 7, 7} before its touch, so bound proves that the touch
      // put it back.
      f("camera" + cameras[i], "position").setValueFloatArray(0, -1, new float[] {7, 7, 7});
      fire(entries[i] + "Touch", "touchTime");
      bound(cameras[i]);
    }
    // The key values run from the turned rotation to the rest rotation {1, 0, 0, 0}.
    assertArrayEquals(new float[] {0, 1, 0, 2, 1, 0, 0, 0}, f("moveBackInterpol", "keyValue").getValueFloatArray(0, -1), 0);
    await("moveBackTimer", "isActive", "TRUE");
    for (String e : "m_top m_left m_right m_front m_back m_open m_on m_dock m_cd m_ir view".split(" "))
      for (int over = 1; over >= 0; over--) {
        // Setting isOver true and then false must set each entry's highlight switch to 1 and then
        // 0; the on entry's switch is named m_on_offSwitch.
        f(e + "Touch", "isOver").setValueBool(over == 1);
        assertEquals(e, "" + over, v(e.equals("m_on") ? "m_on_offSwitch" : e + "Switch", "whichChoice"));
      }
  }

  @Test
  public void idleTurn() throws Exception {
    // Starting the idle timer shows laptop.html and sets the turn timer to loop.
    fire("mainWaitTimer", "startTime");
    shown("laptop.html");
    assertEquals("TRUE", v("constantTurnTimer", "loop"));
    await("constantTurnTimer", "isActive", "TRUE");
  }

  @Test
  public void infoPagesAbsoluteAndRelative() throws Exception {
    fire("TS_open_screen-SENSOR", "touchTime");
    shown("laptop.html");
    fire("TS_close_screen-SENSOR", "touchTime");
    shown("http://localhost/display.html");
    // This text is not a URL, so toshi prints a MalformedURLException and requests no page; the
    // last shown cleared the capture, so no earlier request is counted.
    t.display_info = "see http://localhost/display.html"; // malformed: nothing opens
    fire("TS_close_screen-SENSOR", "touchTime");
    assertTrue(out.toString().contains("MalformedURLException"));
    assertFalse(out.toString(), out.toString().contains("showDocument"));
  }

  @Test
  public void checkPositionChange() throws Exception {
    // Before ROOT sends any rotation, the answer is true.
    assertTrue(t.checkPositionChange(0)); // no ROOT rotation event yet
    f("ROOT", "rotation").setValueFloatArray(0, -1, new float[] {1, 0, 0, 0});
    assertFalse(t.checkPositionChange(0)); // camera1 current and in place, ROOT at rest
    // With the same state, argument 1 gives true where 0 gave false, so the argument selects which
    // camera is compared.
    assertTrue(t.checkPositionChange(1));
    f("camera1", "position").setValueFloatArray(0, -1, new float[] {1, 0, 1});
    // Moving camera1 off {1, 0, 0}, or turning ROOT by 0.1, each counts as a change.
    assertTrue(t.checkPositionChange(0));
    f("camera1", "position").setValueFloatArray(0, -1, new float[] {1, 0, 0});
    f("ROOT", "rotation").setValueFloatArray(0, -1, new float[] {1, 0, 0, 0.1f});
    assertTrue(t.checkPositionChange(0));
  }
}
