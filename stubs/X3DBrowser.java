/*
 * Stand-in for the 3D browser applet of a page (a web browser's X3D plugin with its Java interface,
 * package x3d); it is not a renderer. It reads the scene named by its parameter "scene" (a path
 * relative to the code base) from a small X3D XML file: nodes with DEF names and field attributes,
 * children nested, top-level nodes under <Scene>. It keeps each node's fields with the X3D defaults
 * of the types used, tells a field's observers each time the field is set, runs TimeSensors in real
 * time, binds Viewpoints, and sends browser observers 3 once loaded (2 on failure) and 7 each frame.
 * Its view area passes mouse and arrow key events to the AWT observers as java.awt.Event and shows
 * as text each named Transform's rotation, the bound Viewpoint and each Switch's whichChoice. A
 * button per TouchSensor touches it, a button per TimeSensor starts it now.
 *
 * Page: <applet code="X3DBrowser.class" name="browser" width=.. height=..>
 *       <param name="scene" value="showcase.x3d"></applet>
 */
import java.applet.Applet;
import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Event;
import java.awt.EventQueue;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;

import x3d.Browser;
import x3d.EventObserver;
import x3d.Field;
import x3d.Node;
import x3d.X3DException;

public class X3DBrowser extends Applet implements Browser, Runnable {

  /** Frame tick in milliseconds. */
  private static final int FRAME = 50;

  private Hashtable defs = new Hashtable();
  private Vector nodes = new Vector();
  private Node[] world;
  private boolean failed;
  private volatile Node bound;
  private Vector awtObservers = new Vector();
  private Vector browserObservers = new Vector();
  private Vector told = new Vector();
  private volatile Thread ticker;
  private View view = new View();
  private Vector sensors = new Vector();
  private volatile boolean refreshQueued;

  public void init() {
    setLayout(new BorderLayout());
    add(view, BorderLayout.CENTER);
    try {
      load(new URL(getCodeBase(), getParameter("scene")));
    } catch (Exception e) {
      failed = true;
      System.out.println("Scene failed to load: " + e);
    }
    Panel buttons = new Panel(new GridLayout(0, 5));
    for (int i = 0; i < sensors.size(); i++)
      buttons.add((Sensor) sensors.elementAt(i));
    add(buttons, BorderLayout.SOUTH);
  }

  private void load(URL url) throws Exception {
    InputStream in = url.openStream();
    try {
      Element scene = (Element) DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(in)
          .getElementsByTagName("Scene").item(0);
      if (scene == null)
        throw new X3DException("no <Scene> in " + url);
      Vector top = read(scene);
      Node[] result = new Node[top.size()];
      top.copyInto(result);
      world = result;
    } finally {
      in.close();
    }
  }

  /** Makes a node of each element below parent, depth first; gives the direct ones. */
  private Vector read(Element parent) {
    Vector result = new Vector();
    // Nested elements become nodes that can be found by DEF name, but they are never attached to
    // their parent. There is no children field here, unlike X3D grouping nodes such as Transform,
    // whose children field holds the nodes nested in them.
    for (org.w3c.dom.Node c = parent.getFirstChild(); c != null; c = c.getNextSibling()) {
      if (c instanceof Element) {
        SceneNode node = new SceneNode((Element) c);
        result.addElement(node);
        read((Element) c);
      }
    }
    return result;
  }

  public void start() {
    if (ticker == null) {
      ticker = new Thread(this, "X3DBrowser frames");
      ticker.start();
    }
  }

  public void stop() {
    ticker = null;
  }

  /** The frame loop: runs the TimeSensors, tells new observers 3 (or 2), all observers 7. */
  public void run() {
    while (ticker == Thread.currentThread()) {
      double now = System.currentTimeMillis() / 1000.0;
      for (int i = 0; i < nodes.size(); i++)
        ((SceneNode) nodes.elementAt(i)).tick(now);
      Object[] observers = browserObservers.toArray();
      for (int i = 0; i < observers.length; i++) {
        if ((world != null || failed) && !told.contains(observers[i])) {
          told.addElement(observers[i]);
          tell((EventObserver) observers[i], world != null ? 3 : 2, null, null);
        }
        tell((EventObserver) observers[i], 7, null, null);
      }
      refresh();
      try {
        Thread.sleep(FRAME);
      } catch (InterruptedException e) {
        return;
      }
    }
  }

  private static void tell(EventObserver observer, int id, Object object, Object userData) {
    try {
      observer.onEvent(id, object, userData);
    } catch (RuntimeException e) {
      e.printStackTrace();
    }
  }

  /** Redraws the view and the sensor buttons on the AWT thread, one call queued at a time. */
  private void refresh() {
    if (refreshQueued)
      return;
    refreshQueued = true;
    EventQueue.invokeLater(new Runnable() {
      public void run() {
        refreshQueued = false;
        for (int i = 0; i < sensors.size(); i++)
          ((Sensor) sensors.elementAt(i)).showState();
        view.repaint();
      }
    });
  }

  public Node getNode(String name) {
    Node node = (Node) defs.get(name);
    if (node == null)
      throw new X3DException("Node not found: " + name);
    return node;
  }

  public Node[] getWorld() {
    return world == null ? null : (Node[]) world.clone();
  }

  public Object getProperty(String name) {
    if (name.equals("Version"))
      return "X3D browser stand-in 1.0";
    if (name.equals("BoundViewpoint"))
      return bound;
    return null;
  }

  public void addAWTObserver(EventObserver observer) {
    awtObservers.addElement(observer);
  }

  public void removeAWTObserver(EventObserver observer) {
    awtObservers.removeElement(observer);
  }

  public void addBrowserObserver(EventObserver observer) {
    browserObservers.addElement(observer);
  }

  public void removeBrowserObserver(EventObserver observer) {
    browserObservers.removeElement(observer);
    told.removeElement(observer);
  }

  /** The fields of each node type used, with their X3D defaults; the value's class is the type. */
  private static Object[] defaults(String type) {
    if (type.equals("TimeSensor"))
      return new Object[] {"cycleInterval", 1.0, "enabled", true, "loop", false, "startTime", 0.0,
          "stopTime", 0.0, "isActive", false, "cycleTime", 0.0};
    if (type.equals("TouchSensor"))
      return new Object[] {"enabled", true, "isOver", false, "touchTime", 0.0};
    if (type.equals("Switch"))
      return new Object[] {"whichChoice", -1};
    if (type.equals("Viewpoint"))
      return new Object[] {"position", new float[] {0, 0, 10}, "orientation", new float[] {0, 0, 1, 0},
          "set_bind", false};
    if (type.equals("Transform"))
      return new Object[] {"translation", new float[] {0, 0, 0}, "rotation", new float[] {0, 0, 1, 0}};
    // Only keyValue is kept, and nothing here ever computes from it. This stub has no key,
    // set_fraction or value_changed fields, whereas an X3D OrientationInterpolator turns each
    // set_fraction into a value_changed rotation.
    if (type.equals("OrientationInterpolator"))
      return new Object[] {"keyValue", new float[0]};
    // A node type outside this list gets no fields at all, so getField on it throws. The listed
    // types get only the fields named here. An X3D browser gives every node its type's full field
    // set, such as a TimeSensor's fraction_changed and elapsedTime or a Transform's scale and
    // children, and getField on any of those would throw in this stub.
    return new Object[0];
  }

  /** The value of an attribute, of the class of the default. */
  private static Object parse(String text, Object like) {
    text = text.trim();
    if (like instanceof Boolean)
      return Boolean.valueOf(text.equalsIgnoreCase("true"));
    if (like instanceof Integer)
      return Integer.valueOf(text);
    if (like instanceof Double)
      return Double.valueOf(text);
    String[] parts = text.length() == 0 ? new String[0] : text.split("[\\s,]+");
    float[] values = new float[parts.length];
    for (int i = 0; i < parts.length; i++)
      values[i] = Float.parseFloat(parts[i]);
    return values;
  }

  private static String format(Object value) {
    if (value instanceof Boolean)
      return ((Boolean) value).booleanValue() ? "TRUE" : "FALSE";
    if (!(value instanceof float[]))
      return String.valueOf(value);
    float[] values = (float[]) value;
    StringBuffer result = new StringBuffer();
    for (int i = 0; i < values.length; i++)
      result.append(i > 0 ? " " : "").append(Math.round(values[i] * 1000) / 1000.0f);
    return result.toString().replaceAll("\\.0\\b", "");
  }

  private class SceneNode implements Node {
    private String type, name;
    private Hashtable fields = new Hashtable();
    private volatile boolean startPending;
    private double cycleStart;

    SceneNode(Element element) {
      type = element.getTagName();
      name = element.getAttribute("DEF");
      Object[] d = defaults(type);
      for (int i = 0; i < d.length; i += 2) {
        String text = element.getAttribute((String) d[i]);
        fields.put(d[i], new SceneField(this, (String) d[i], text.length() > 0 ? parse(text, d[i + 1]) : d[i + 1]));
      }
      if (name.length() > 0)
        defs.put(name, this);
      nodes.addElement(this);
      if (type.equals("Viewpoint") && bound == null)
        bound = this;
      if (type.equals("TouchSensor") || type.equals("TimeSensor"))
        sensors.addElement(new Sensor(this));
    }

    public Field getField(String field) {
      Field result = (Field) fields.get(field);
      if (result == null)
        throw new X3DException("Field not found: " + name + "." + field);
      return result;
    }

    public String getType() {
      return type;
    }

    public String getName() {
      return name;
    }

    SceneField field(String field) {
      return (SceneField) getField(field);
    }

    /** What the browser does on a set, before the observers are told. */
    void changed(SceneField field) {
      // Only setting set_bind to true binds a Viewpoint here; setting it false leaves the
      // Viewpoint bound. In X3D, set_bind false unbinds it and binds the Viewpoint below it on the
      // binding stack, and each bind change also sends isBound.
      if (type.equals("Viewpoint") && field.name.equals("set_bind") && field.getValueBool())
        bound = this;
      if (type.equals("TimeSensor") && field.name.equals("startTime")
          && field("enabled").getValueBool() && !field("isActive").getValueBool())
        startPending = true;
    }

    /** A TimeSensor's step at time now (seconds). */
    void tick(double now) {
      if (!type.equals("TimeSensor"))
        return;
      SceneField isActive = field("isActive");
      if (!isActive.getValueBool()) {
        if (startPending && now >= field("startTime").getValueDouble()) {
          startPending = false;
          cycleStart = now;
          isActive.setValueBool(true);
          field("cycleTime").setValueDouble(now);
        }
        return;
      }
      double stop = field("stopTime").getValueDouble();
      if (!field("enabled").getValueBool() || (stop > field("startTime").getValueDouble() && now >= stop)) {
        isActive.setValueBool(false);
      } else if (now >= cycleStart + field("cycleInterval").getValueDouble()) {
        if (field("loop").getValueBool()) {
          cycleStart = now;
          field("cycleTime").setValueDouble(now);
        } else {
          isActive.setValueBool(false);
        }
      }
    }

    /** A click on the TouchSensor: touchTime now, the pointer over it meanwhile. */
    void touch() {
      // This stub's TouchSensor has no isActive field and sends touchTime on a button click. In
      // X3D, isActive follows the pointing device's button, and touchTime is sent when the button
      // is released while the pointer is over the sensor's geometry.
      if (!field("enabled").getValueBool())
        return;
      SceneField isOver = field("isOver");
      boolean over = isOver.getValueBool();
      if (!over)
        isOver.setValueBool(true);
      field("touchTime").setValueDouble(System.currentTimeMillis() / 1000.0);
      if (!over)
        isOver.setValueBool(false);
    }

    void over(boolean over) {
      if (field("enabled").getValueBool() && field("isOver").getValueBool() != over)
        field("isOver").setValueBool(over);
    }
  }

  private static class SceneField implements Field {
    private SceneNode node;
    private String name;
    private Object value;
    private Vector observers = new Vector();

    SceneField(SceneNode node, String name, Object value) {
      this.node = node;
      this.name = name;
      this.value = value;
    }

    private synchronized Object get(Class type) {
      if (value.getClass() != type)
        throw new X3DException(node.name + "." + name + " is not " + type.getSimpleName());
      return value;
    }

    /** Stores the value, lets the browser act on it, then tells the observers; holds no lock then. */
    private void set(Object newValue) {
      Object[] told;
      synchronized (this) {
        get(newValue.getClass());
        value = newValue;
        told = observers.toArray();
      }
      node.changed(this);
      for (int i = 0; i < told.length; i++) {
        Object[] observer = (Object[]) told[i];
        tell((EventObserver) observer[0], 4, this, observer[1]);
      }
    }

    public float[] getValueFloatArray(int start, int count) {
      float[] values = (float[]) get(float[].class);
      float[] result = new float[count < 0 ? values.length - start : count];
      System.arraycopy(values, start, result, 0, result.length);
      return result;
    }

    public void setValueFloatArray(int start, int count, float[] values) {
      float[] old = (float[]) get(float[].class);
      int n = count < 0 ? values.length : count;
      float[] result = new float[count < 0 ? start + n : Math.max(old.length, start + n)];
      System.arraycopy(old, 0, result, 0, Math.min(old.length, result.length));
      System.arraycopy(values, 0, result, start, n);
      set(result);
    }

    public boolean getValueBool() {
      return ((Boolean) get(Boolean.class)).booleanValue();
    }

    public void setValueBool(boolean b) {
      set(Boolean.valueOf(b));
    }

    public void setValueInt(int i) {
      set(Integer.valueOf(i));
    }

    double getValueDouble() {
      return ((Double) get(Double.class)).doubleValue();
    }

    public void setValueDouble(double d) {
      set(Double.valueOf(d));
    }

    public void addObserver(EventObserver observer, Object userData) {
      observers.addElement(new Object[] {observer, userData});
    }

    /** The value as X3D text, e.g. "-1", "TRUE", "0 1 0 1.571". */
    public synchronized String toString() {
      return format(value);
    }
  }

  /** A button that touches a TouchSensor (the pointer over it is over the sensor) or starts a TimeSensor now. */
  private class Sensor extends Button implements ActionListener, MouseListener {
    private SceneNode node;

    Sensor(SceneNode node) {
      super(node.name.length() > 0 ? node.name : node.type);
      this.node = node;
      addActionListener(this);
      addMouseListener(this);
    }

    public void actionPerformed(ActionEvent e) {
      if (node.type.equals("TouchSensor"))
        node.touch();
      else
        node.getField("startTime").setValueDouble(System.currentTimeMillis() / 1000.0);
    }

    public void mouseEntered(MouseEvent e) {
      if (node.type.equals("TouchSensor"))
        node.over(true);
    }

    public void mouseExited(MouseEvent e) {
      if (node.type.equals("TouchSensor"))
        node.over(false);
    }

    public void mouseClicked(MouseEvent e) {
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }

    /** A disabled TouchSensor greys its button; a running TimeSensor colours its own. */
    void showState() {
      if (node.type.equals("TouchSensor"))
        setEnabled(node.getField("enabled").getValueBool());
      else
        setBackground(node.getField("isActive").getValueBool() ? Color.orange : Color.lightGray);
    }
  }

  /** The view area: passes mouse and arrow key events on and shows the scene's state as text. */
  private class View extends Canvas implements MouseListener, MouseMotionListener, KeyListener {
    private Image buffer;

    View() {
      setBackground(Color.darkGray);
      setFocusable(true);
      addMouseListener(this);
      addMouseMotionListener(this);
      addKeyListener(this);
    }

    private void pass(InputEvent e, int id, int key) {
      int x = e instanceof MouseEvent ? ((MouseEvent) e).getX() : 0;
      int y = e instanceof MouseEvent ? ((MouseEvent) e).getY() : 0;
      Event event = new Event(X3DBrowser.this, e.getWhen(), id, x, y, key, e.getModifiers());
      Object[] observers = awtObservers.toArray();
      for (int i = 0; i < observers.length; i++) {
        try {
          ((EventObserver) observers[i]).onEvent(event);
        } catch (RuntimeException ex) {
          ex.printStackTrace();
        }
      }
    }

    private int key(KeyEvent e) {
      switch (e.getKeyCode()) {
        case KeyEvent.VK_UP :
          return Event.UP;
        case KeyEvent.VK_DOWN :
          return Event.DOWN;
        case KeyEvent.VK_LEFT :
          return Event.LEFT;
        case KeyEvent.VK_RIGHT :
          return Event.RIGHT;
      }
      return 0;
    }

    public void mousePressed(MouseEvent e) {
      requestFocus();
      pass(e, Event.MOUSE_DOWN, 0);
    }

    public void mouseReleased(MouseEvent e) {
      pass(e, Event.MOUSE_UP, 0);
    }

    public void mouseDragged(MouseEvent e) {
      pass(e, Event.MOUSE_DRAG, 0);
    }

    public void keyPressed(KeyEvent e) {
      if (key(e) != 0)
        pass(e, Event.KEY_ACTION, key(e));
    }

    public void keyReleased(KeyEvent e) {
      if (key(e) != 0)
        pass(e, Event.KEY_ACTION_RELEASE, key(e));
    }

    public void mouseClicked(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    public void mouseMoved(MouseEvent e) {
    }

    public void keyTyped(KeyEvent e) {
    }

    public void update(Graphics g) {
      paint(g);
    }

    public void paint(Graphics screen) {
      if (buffer == null || buffer.getWidth(null) != getWidth() || buffer.getHeight(null) != getHeight())
        buffer = createImage(Math.max(1, getWidth()), Math.max(1, getHeight()));
      Graphics g = buffer.getGraphics();
      g.setColor(getBackground());
      g.fillRect(0, 0, getWidth(), getHeight());
      g.setColor(Color.white);
      Vector lines = new Vector();
      lines.addElement("scene " + getParameter("scene") + (failed ? " failed to load" : world == null ? " loading" : ""));
      String switches = "", active = "";
      for (int i = 0; i < nodes.size(); i++) {
        SceneNode node = (SceneNode) nodes.elementAt(i);
        if (node.type.equals("Transform") && node.name.length() > 0)
          lines.addElement(node.name + " rotation " + node.getField("rotation"));
        if (node.type.equals("Switch"))
          switches += "  " + node.name + " " + node.getField("whichChoice");
        if (node.type.equals("TimeSensor") && node.getField("isActive").getValueBool())
          active += "  " + node.name;
      }
      Node viewpoint = bound;
      if (viewpoint != null)
        lines.addElement("bound Viewpoint " + viewpoint.getName() + " position " + viewpoint.getField("position")
            + " orientation " + viewpoint.getField("orientation"));
      lines.addElement("Switch whichChoice:" + switches);
      lines.addElement("running TimeSensors:" + active);
      FontMetrics metrics = g.getFontMetrics();
      int y = metrics.getHeight();
      for (Enumeration e = lines.elements(); e.hasMoreElements();) {
        String line = (String) e.nextElement();
        // Wraps at the blanks that fit in the width.
        while (line.length() > 0) {
          int end = line.length();
          while (metrics.stringWidth(line.substring(0, end)) > getWidth() - 10 && line.lastIndexOf("  ", end - 1) > 0)
            end = line.lastIndexOf("  ", end - 1);
          g.drawString(line.substring(0, end), 5, y);
          line = line.substring(end).trim();
          y += metrics.getHeight();
        }
      }
      g.dispose();
      screen.drawImage(buffer, 0, 0, null);
    }
  }
}
