/*
 * Drives the statisticsGraph applet as a user would and checks its pixels. open writes a temporary
 * HTML page whose arguments become applet parameters and hosts it in AppletHost, while one test
 * starts the applet through main instead. Input arrives as AWT events that the helpers post to the
 * system queue through fire. shot then paints the applet into an image on the event thread, so px
 * and ink can test colours at canvas coordinates. The single host field is replaced by each open,
 * and after each test it is closed together with every remaining frame.
 */
import static org.junit.Assert.*;

import java.awt.*;
import java.awt.event.*;
import java.awt.image.BufferedImage;
import java.io.*;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Test;

/** The diagram's jobs through the real applet, started by its main or on a page in AppletHost. */
public class StatisticsGraphTest {
  // 4 graphs: one checkbox row, so the canvas is 480-80 = 400 by 414-14-100 = 300 pixels.
  static final String[] A = {"width=480", "height=414", "cat_0=Visits,0,1,2", "unit_0=hits",
      "cat_1=Sales,3", "unit_1=EUR", "data_0=55,55,55", "name_0=a", "data_1=0,10,20", "name_1=.b",
      "data_2=5,5,5", "data_3=140,140,140", "name_3=c"};
  /**
   * Colours are 24-bit RGB with no alpha, because px masks the alpha byte off before any
   * comparison.
   */
  static final int GRAY = 0x404040, BLUE = 0xff, RED = 0xff0000, WHITE = 0xffffff;
  AppletHost host;

  @After
  public void close() {
    if (host != null) host.close();
    // Disposing every frame also removes the window that main opens in the first test, which no
    // host owns.
    for (Frame f : Frame.getFrames()) f.dispose();
  }

  statisticsGraph open(String... more) throws Exception {
    // A second open in one test closes the earlier page first, so only one hosted applet is live
    // at a time.
    if (host != null) host.close();
    File page = File.createTempFile("statistics", ".html");
    page.deleteOnExit();
    StringBuffer b = new StringBuffer("<applet code=statisticsGraph name=g width=480 height=414>");
    for (String p : more) {
      int i = p.indexOf('=');
      // Each argument is split at its first '=', so a value such as 'Visits,0,1,2' keeps its
      // commas; an argument without '=' makes substring throw.
      b.append("<param name=" + p.substring(0, i) + " value=\"" + p.substring(i + 1) + "\">");
    }
    Files.write(page.toPath(), (b + "</applet>").getBytes());
    host = new AppletHost(page);
    host.open();
    // The tag's name=g is the key AppletHost files the applet under.
    return (statisticsGraph) host.getApplet("g");
  }

  static void fire(AWTEvent e) throws Exception {
    Toolkit.getDefaultToolkit().getSystemEventQueue().postEvent(e);
    // An empty task queued behind the posted event runs only after that event, so waiting on it
    // lets the listener's reaction finish before the caller goes on.
    EventQueue.invokeAndWait(() -> { });
  }

  static void choose(statisticsGraph a, int i) throws Exception {
    a.ctrCategories.select(i);
    // In AWT, select() notifies no ItemListener, so the event a user's pick would cause is posted
    // by hand.
    fire(new ItemEvent(a.ctrCategories, ItemEvent.ITEM_STATE_CHANGED, a.ctrCategories.getSelectedItem(), ItemEvent.SELECTED));
  }

  static void check(Checkbox c, boolean on) throws Exception {
    c.setState(on);
    fire(new ItemEvent(c, ItemEvent.ITEM_STATE_CHANGED, c.getLabel(), on ? ItemEvent.SELECTED : ItemEvent.DESELECTED));
  }

  static void type(statisticsGraph a, String s) throws Exception {
    a.ctrThreshTxt.setText(s);
    // setText raises no ActionEvent, so the one that pressing Enter would send is posted, with the
    // text as its command.
    fire(new ActionEvent(a.ctrThreshTxt, ActionEvent.ACTION_PERFORMED, s));
  }

  /** Paints the applet into an image; coordinates below are the canvas's, as inside white(). */
  static BufferedImage shot(statisticsGraph a) throws Exception {
    BufferedImage im = new BufferedImage(480, 414, BufferedImage.TYPE_INT_RGB);
    // Painting on the event thread keeps the paint from running beside a listener that is still
    // changing the applet's state.
    EventQueue.invokeAndWait(() -> a.paint(im.getGraphics()));
    return im;
  }

  static int px(BufferedImage im, int x, int y) {
    // The canvas starts 60 pixels right of and 10 pixels below the applet's corner, so px(im, 0,
    // 0) reads image pixel (60, 10); a negative x reaches the axis labels to its left.
    return im.getRGB(60 + x, 10 + y) & 0xffffff;
  }

  static boolean ink(BufferedImage im, int rgb, int x, int y, int w, int h) {
    for (int i = x; i < x + w; i++)
      for (int j = y; j < y + h; j++)
        if (px(im, i, j) == rgb) return true;
    return false;
  }

  @Test
  public void mainDrawsTheCheckedGraphsFromItsArguments() throws Exception {
    String[] args = java.util.Arrays.copyOf(A, A.length + 1);
    args[A.length] = "xvalues=Jan,Feb,Mar";
    statisticsGraph.main(args);
    statisticsGraph a = null;
    // The applet is found through its frame's title and taken as that frame's first child.
    for (Frame f : Frame.getFrames())
      if ("statisticsGraph".equals(f.getTitle())) a = (statisticsGraph) f.getComponent(0);
    BufferedImage im = shot(a);
    assertEquals(BLUE, px(im, 150, 135)); // a: 55 of 0..100 on 300 pixels
    assertTrue(ink(im, BLUE, 68, 6, 30, 15)); // its name
    assertFalse(ink(im, RED, 0, 0, 400, 300)); // b is hidden
    // Value 10 lies 3 x 10 = 30 pixels above the bottom row, 300.
    assertEquals(GRAY, px(im, 150, 270)); // grid line of 10
    assertTrue(ink(im, GRAY, -45, 262, 44, 12)); // "10 hits"
    assertTrue(ink(im, GRAY, 188, 304, 24, 16)); // "Feb"
  }

  @Test
  public void choiceSwitchesTheCategory() throws Exception {
    statisticsGraph a = open(A);
    // Index 1 is Sales, whose only graph is number 3; the checkboxes of the Visits graphs 0 to 2
    // must be both cleared and disabled.
    choose(a, 1);
    for (int i = 0; i < 3; i++)
      assertFalse(a.cbGraphs[i].getState() || a.cbGraphs[i].isEnabled());
    assertTrue(a.cbGraphs[3].getState() && a.cbGraphs[3].isEnabled());
    BufferedImage im = shot(a);
    assertEquals(BLUE, px(im, 150, 20)); // c: 140 of 0..150
    // Graph a's former point at row 135 is now background white, so the Visits graphs are no
    // longer drawn.
    assertEquals(WHITE, px(im, 150, 135));
    assertTrue(ink(im, GRAY, 198, 302, 12, 14)); // x label "1"
  }

  @Test
  public void checkboxShowsAndHidesItsGraph() throws Exception {
    statisticsGraph a = open(A);
    check(a.cbGraphs[0], false);
    assertFalse(ink(shot(a), BLUE, 0, 0, 400, 300));
    // The dot-named b starts hidden, and checking it brings in its red line.
    check(a.cbGraphs[1], true);
    assertTrue(ink(shot(a), RED, 0, 0, 400, 300));
  }

  @Test
  public void thresholdFromFieldClickAndDrag() throws Exception {
    statisticsGraph a = open(A);
    type(a, "25");
    BufferedImage im = shot(a);
    // 25 of 0..100 is 300 - 25 x 3 = 225; the black threshold line covers rows 225 and 226.
    assertTrue(px(im, 150, 225) == 0 && px(im, 150, 226) == 0);
    // Applet point (260, 160) is canvas (200, 150), and (300 - 150) / 3 = 50, which the field then
    // shows.
    fire(new MouseEvent(a, MouseEvent.MOUSE_PRESSED, 0, 0, 260, 160, 1, false));
    assertEquals("50", a.ctrThreshTxt.getText());
    assertEquals(0, px(shot(a), 150, 151));
    // Dragging to applet y 250 means canvas row 240, and (300 - 240) / 3 = 20.
    fire(new MouseEvent(a, MouseEvent.MOUSE_DRAGGED, 0, 0, 260, 250, 0, false));
    assertEquals("20", a.ctrThreshTxt.getText());
    assertEquals(0, px(shot(a), 150, 241));
    // An empty or non-numeric entry leaves no black inside the canvas; the scanned box skips the
    // outermost pixel on each side.
    for (String s : new String[] {"", "x1"}) {
      type(a, s);
      assertFalse(ink(shot(a), 0, 1, 1, 398, 298));
    }
  }

  @Test
  public void bgcolorSetsTheBackgroundOrKeepsGrey() throws Exception {
    statisticsGraph a = open("bgcolor=0 128 255", "cat_0=x,0", "data_0=1");
    assertEquals(new Color(0, 128, 255), a.getBackground());
    PrintStream out = System.out;
    ByteArrayOutputStream o = new ByteArrayOutputStream();
    // Stdout is swapped only while the bad page opens, and it is put back in finally so a failing
    // open cannot leave it captured.
    System.setOut(new PrintStream(o, true));
    try {
      a = open("bgcolor=0 x 255", "cat_0=x,0", "data_0=1");
    } finally {
      System.setOut(out);
    }
    // A part that is not a number leaves the grey 0xaaaaaa background and prints the message
    // checked below.
    assertEquals(new Color(0xaaaaaa), a.getBackground());
    assertTrue(o.toString().contains("0 x 255 contains no vaild color code."));
  }

  @Test
  public void getRangeRoundsWideRangesTo50AndWidensNarrowOnes() {
    // getRange runs on a bare instance whose fields are set here by hand, with no page, init or
    // painting.
    statisticsGraph a = new statisticsGraph();
    a.iCanvasHeight = 300;
    a.iNoGraph = 4;
    a.iData = new int[][] {{137}, {150}, {0, 0}, {20, 0}};
    a.iMax = new int[4];
    a.iMin = new int[4];
    a.dY = new double[4];
    a.getRange();
    // 137 rounds up to 150, while 150, already a multiple of 50, still moves up to 200; tops of 0
    // and 20 each only gain one, giving 1 and 21.
    assertArrayEquals(new int[] {150, 200, 1, 21}, a.iMax);
    assertArrayEquals(new int[4], a.iMin);
    // dY is canvas height over range: 300 / 150 = 2 and 300 / 1 = 300 pixels per unit.
    assertEquals(2.0, a.dY[0], 1e-9);
    assertEquals(300.0, a.dY[2], 1e-9);
  }

  @Test
  public void gridStepFollowsTheRange() throws Exception {
    statisticsGraph a = open("cat_0=a,0", "cat_1=b,1", "cat_2=c,2", "cat_3=d,3", "data_0=140",
        "data_1=590", "data_2=9", "data_3=55");
    // per category: row of the first grid line, row half a step lower that has none
    int[][] rows = {{200, 280}, {250, 275}, {270, 285}, {270, 285}}; // steps 50, 100, 1, 10
    for (int i = 0; i < 4; i++) {
      // Each category holds one graph, so choosing it switches the scale to that graph's range;
      // for 590 the top is 600 at half a pixel per unit, which puts the 100 line at 300 - 50 =
      // 250.
      choose(a, i);
      BufferedImage im = shot(a);
      assertEquals(GRAY, px(im, 200, rows[i][0]));
      assertEquals(WHITE, px(im, 200, rows[i][1]));
    }
  }

  @Test
  public void catSelectedIgnoresCase() throws Exception {
    String[] p = java.util.Arrays.copyOf(A, A.length + 1);
    p[A.length] = "cat_selected=sALES";
    statisticsGraph a = open(p);
    assertEquals("Sales", a.getSelectedCategory());
    assertEquals(1, a.ctrCategories.getSelectedIndex());
    // The category chosen at start sets the checkboxes as a choice would: graph 3 on and graph 0
    // disabled.
    assertTrue(a.cbGraphs[3].getState() && !a.cbGraphs[0].isEnabled());
  }

  @Test
  public void unnamedAndDotNamedGraphsStartHidden() throws Exception {
    statisticsGraph a = open(A);
    // A graph with no name_i is labelled 'Data ' plus its number counted from 1, and the leading
    // dot of '.b' is dropped from its label.
    String[] label = {"a", "b", "Data 3"};
    for (int i = 0; i < 3; i++) {
      assertEquals(label[i], a.cbGraphs[i].getLabel());
      assertEquals(i == 0, a.cbGraphs[i].getState());
      assertTrue(a.cbGraphs[i].isEnabled());
    }
    String[] dot = java.util.Arrays.copyOf(A, A.length + 1);
    dot[A.length] = "name_2=."; // no name, no checkbox: always drawn
    a = open(dot);
    assertNull(a.cbGraphs[2]);
    // Without a checkbox the graph is drawn in GRAPH_COLORS[2]; 5 of 0..100 lands at 300 - 15 =
    // 285.
    assertEquals(statisticsGraph.GRAPH_COLORS[2].getRGB() & WHITE, px(shot(a), 150, 285)); // 5 of 0..100
  }
}
