/*
 * Checks the examine applet against an X3DBrowser applet on the same AppletHost page, loaded with
 * a small X3D scene, and reads examine's private fields by reflection. Some tests dispatch real
 * AWT mouse and key events on the browser's view component while examine's loop runs. Others first
 * call quiet() and then feed java.awt.Event objects straight to onEvent, so each event makes
 * exactly one step. Each check reads the ROOT Transform's rotation or the bound viewpoint's
 * position as a float array.
 */
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Event;
import java.awt.EventQueue;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

/** examine on a page beside the 3D browser stand-in, through the applet host stand-in. */
public class ExamineTest {
  /**
   * v2 is turned 1.5708 rad, a quarter turn, about y. ROOT starts with a rotation of angle 0.
   */
  static final String SCENE = "<Viewpoint DEF='v1'/><Viewpoint DEF='v2' orientation='0 1 0 1.5708'/>"
      + "<Transform DEF='ROOT' rotation='1 0 0 0'/>";
  /**
   * atan(0.1) is about 0.0997 rad.
   */
  static final float STEP = (float) Math.atan(0.1); // a 10 pixel drag, turnspeed 10: radius 100

  AppletHost host;
  X3DBrowser browser;
  examine ex;

  /** Opens a page with the browser on the scene and examine, and waits until examine is set up. */
  void open(String scene) throws Exception {
    // The scene and the page share a temporary directory, so the page's scene parameter s.x3d
    // names the file beside it.
    File dir = Files.createTempDirectory("examine").toFile(), file = new File(dir, "s.x3d"), page = new File(dir, "p.html");
    dir.deleteOnExit();
    file.deleteOnExit();
    page.deleteOnExit();
    Files.write(file.toPath(), ("<X3D><Scene>" + scene + "</Scene></X3D>").getBytes());
    // The turn and zoom speeds are 10, and the distance limits 4 and 12 are the bounds the zoom
    // tests run into.
    Files.write(page.toPath(), ("<applet code=X3DBrowser.class name=browser width=300 height=200>"
        + "<param name=scene value=s.x3d></applet><applet code=examine.class name=examine width=1 height=1>"
        + "<param name=turnspeed value=10><param name=zoomspeed value=10><param name=minDistance value=4>"
        + "<param name=maxDistance value=12></applet>").getBytes());
    host = new AppletHost(page);
    host.open();
    browser = (X3DBrowser) host.getApplet("browser");
    ex = (examine) host.getApplet("examine");
    // open may return before examine has set initialized, so the flag is polled for up to five
    // seconds.
    for (long end = System.currentTimeMillis() + 5000; !(Boolean) get("initialized");) {
      assertTrue("examine set up", System.currentTimeMillis() < end);
      Thread.sleep(20);
    }
  }

  @After
  public void close() {
    if (host != null)
      host.close();
  }

  Object get(String name) throws Exception {
    java.lang.reflect.Field f = examine.class.getDeclaredField(name);
    f.setAccessible(true);
    return f.get(ex);
  }

  /** Stops examine's loop and the frame ticks, so each event makes exactly one step. */
  void quiet() throws Exception {
    ex.stop();
    browser.stop();
    // initialized is forced back to true after stop, so onEvent still acts on events. The sleep
    // gives the stopped loops time to end.
    java.lang.reflect.Field f = examine.class.getDeclaredField("initialized");
    f.setAccessible(true);
    f.set(ex, true);
    Thread.sleep(100);
  }

  float[] value(String node, String field) {
    return browser.getNode(node).getField(field).getValueFloatArray(0, -1);
  }

  /** A press at (100, 100), drags to each (x, y), a release, as the browser hands them on. */
  void drag(int modifiers, int... xy) {
    // 501, 506 and 502 are the MOUSE_DOWN, MOUSE_DRAG and MOUSE_UP ids of java.awt.Event. The
    // release is always at (100, 100), whatever the last drag point was.
    ex.onEvent(new Event(browser, 0, 501, 100, 100, 0, modifiers));
    for (int i = 0; i < xy.length; i += 2)
      ex.onEvent(new Event(browser, 0, 506, xy[i], xy[i + 1], 0, modifiers));
    ex.onEvent(new Event(browser, 0, 502, 100, 100, 0, modifiers));
  }

  void dispatch(java.awt.AWTEvent e) throws Exception {
    // invokeAndWait returns only after the event has been handled, so the values read next already
    // show its effect.
    EventQueue.invokeAndWait(() -> ((Component) e.getSource()).dispatchEvent(e));
  }

  void mouse(Component view, int id, int x, int y, int modifiers) throws Exception {
    dispatch(new MouseEvent(view, id, 0, modifiers, x, y, 1, false, MouseEvent.BUTTON1));
  }

  @Test
  public void findsBrowserRootAndBoundViewpoint() throws Exception {
    open(SCENE);
    assertSame(browser, get("browser"));
    assertSame(browser.getNode("ROOT"), get("root"));
    assertSame(browser.getNode("v1"), get("view"));
  }

  @Test
  public void withoutRootTakesFirstTopLevelTransform() throws Exception {
    open("<Viewpoint/><Group><Transform DEF='inner'/></Group><Transform DEF='A'/><Transform DEF='B'/>");
    assertSame(browser.getNode("A"), get("root"));
  }

  @Test
  public void dragAndHeldArrowKeyTurnRoot() throws Exception {
    open(SCENE);
    Component view = browser.getComponent(0);
    mouse(view, MouseEvent.MOUSE_PRESSED, 100, 100, 0);
    mouse(view, MouseEvent.MOUSE_DRAGGED, 110, 100, 0);
    mouse(view, MouseEvent.MOUSE_RELEASED, 110, 100, 0);
    float[] r = value("ROOT", "rotation");
    // A rightward drag turns ROOT about +y. The angle is checked as at least STEP, since examine's
    // running loop may turn it further.
    assertArrayEquals(new float[] {0, 1, 0}, new float[] {r[0], r[1], r[2]}, 1e-4f);
    assertTrue(r[3] >= STEP - 1e-4f);

    // While the up arrow is held the rotation keeps changing; 100 ms after release it stays the
    // same for 200 ms.
    dispatch(new KeyEvent(view, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_UP, KeyEvent.CHAR_UNDEFINED));
    float[] held = value("ROOT", "rotation");
    Thread.sleep(200);
    assertFalse("keeps turning while held", java.util.Arrays.equals(held, value("ROOT", "rotation")));
    dispatch(new KeyEvent(view, KeyEvent.KEY_RELEASED, 0, 0, KeyEvent.VK_UP, KeyEvent.CHAR_UNDEFINED));
    Thread.sleep(100);
    held = value("ROOT", "rotation");
    Thread.sleep(200);
    assertArrayEquals(held, value("ROOT", "rotation"), 0);
  }

  @Test
  public void longCtrlDragKeepsZoomingUpToMinDistance() throws Exception {
    open(SCENE);
    Component view = browser.getComponent(0);
    mouse(view, MouseEvent.MOUSE_PRESSED, 100, 100, InputEvent.CTRL_DOWN_MASK);
    for (int y = 99; y > 90; y--) // each pixel up: 1 unit nearer, until 5 (4 is not inside)
      mouse(view, MouseEvent.MOUSE_DRAGGED, 100, y, InputEvent.CTRL_DOWN_MASK);
    mouse(view, MouseEvent.MOUSE_RELEASED, 100, 91, InputEvent.CTRL_DOWN_MASK);
    // The viewpoint starts at 0 0 10, the X3D default. Each pixel moves it one unit nearer until
    // 5, and the step to 4 and all later steps are dropped. A ctrl drag leaves the rotation
    // untouched.
    assertArrayEquals(new float[] {0, 0, 5}, value("v1", "position"), 1e-4f);
    assertArrayEquals(new float[] {1, 0, 0, 0}, value("ROOT", "rotation"), 0);
  }

  @Test
  public void rollingBallTurnsAboutScreenAxes() throws Exception {
    open(SCENE);
    quiet();
    drag(0, 110, 100); // right: about the view's up axis
    assertArrayEquals(new float[] {0, 1, 0, STEP}, value("ROOT", "rotation"), 1e-4f);
    drag(0, 90, 100); // left, back to the start: angle 0 about the old axis
    assertArrayEquals(new float[] {0, 1, 0, 0}, value("ROOT", "rotation"), 1e-4f);
    drag(0, 90, 100); // and on past it
    assertArrayEquals(new float[] {0, -1, 0, STEP}, value("ROOT", "rotation"), 1e-4f);
    // With ROOT reset and v2 bound, the next turn axis comes from v2's orientation.
    browser.getNode("ROOT").getField("rotation").setValueFloatArray(0, -1, new float[] {1, 0, 0, 0});
    browser.getNode("v2").getField("set_bind").setValueBool(true); // looks along -x: its x axis is -z
    drag(0, 100, 110); // down: about the view's x axis
    assertArrayEquals(new float[] {0, 0, -1, STEP}, value("ROOT", "rotation"), 1e-4f);
  }

  @Test
  public void zoomStepsLeavingTheRangeAreDropped() throws Exception {
    open(SCENE);
    quiet();
    drag(Event.CTRL_MASK, 100, 101, 100, 102); // 10 -> 11, then 12 is not inside (4, 12)
    // The step to 12 is dropped whole, not clamped to the limit.
    assertArrayEquals(new float[] {0, 0, 11}, value("v1", "position"), 1e-4f);
    // The drag to y 94 is 6 pixels up from the press at 100: 11 - 6 = 5. The next pixel would give
    // 4, which is dropped.
    drag(Event.CTRL_MASK, 100, 94, 100, 93); // 11 -> 5, then 4 is not inside
    assertArrayEquals(new float[] {0, 0, 5}, value("v1", "position"), 1e-4f);
  }
}
