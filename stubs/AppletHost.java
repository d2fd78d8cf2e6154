/*
 * Stand-in for the web browser that hosts the applets of a page; it is not a browser. It reads
 * each <applet code name width height> of an HTML page with its <param name value> tags, loads
 * the applet class from the class path, gives each applet an AppletStub and one shared
 * AppletContext, lays the applets out in one window and calls init() and start(). Closing the
 * window calls stop() and destroy().
 *
 * Start: java -cp target/classes AppletHost examples/showcase.html
 */
import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppletHost implements AppletContext {

  private static final Pattern APPLET = Pattern.compile("<applet\\b([^>]*)>(.*?)</applet>",
      Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
  private static final Pattern PARAM = Pattern.compile("<param\\b([^>]*)>", Pattern.CASE_INSENSITIVE);
  private static final Pattern ATTRIBUTE = Pattern.compile("(\\w+)\\s*=\\s*(\"[^\"]*\"|'[^']*'|[^\\s>]+)");

  private URL base;
  private Vector applets = new Vector();
  private Hashtable names = new Hashtable();
  private Frame frame;

  public static void main(String[] args) throws Exception {
    AppletHost host = new AppletHost(new File(args[0]));
    host.open().addWindowListener(new WindowAdapter() {
      public void windowClosing(WindowEvent e) {
        host.close();
        System.exit(0);
      }
    });
  }

  /** Reads the page and creates its applets; nothing is started yet. */
  public AppletHost(File page) throws Exception {
    base = page.getAbsoluteFile().getParentFile().toURI().toURL();
    Matcher m = APPLET.matcher(new String(Files.readAllBytes(page.toPath()), "UTF-8"));
    while (m.find()) {
      Hashtable attributes = attributes(m.group(1));
      Hashtable params = new Hashtable();
      Matcher p = PARAM.matcher(m.group(2));
      while (p.find()) {
        Hashtable param = attributes(p.group(1));
        params.put(((String) param.get("name")).toLowerCase(), param.get("value"));
      }
      String code = ((String) attributes.get("code")).replaceAll("\\.class$", "");
      Applet applet = (Applet) Class.forName(code).getDeclaredConstructor().newInstance();
      String width = (String) attributes.get("width"), height = (String) attributes.get("height");
      // As in a browser, the tag's name, width and height are parameters too.
      params.put("width", width);
      params.put("height", height);
      if (attributes.get("name") != null) {
        params.put("name", attributes.get("name"));
        names.put(attributes.get("name"), applet);
      }
      applet.setStub(new Stub(applet, params));
      applet.setSize(Integer.parseInt(width), Integer.parseInt(height));
      applet.setPreferredSize(applet.getSize());
      applets.addElement(applet);
    }
  }

  private static Hashtable attributes(String tag) {
    Hashtable result = new Hashtable();
    Matcher m = ATTRIBUTE.matcher(tag);
    while (m.find()) {
      String value = m.group(2);
      if (value.startsWith("\"") || value.startsWith("'"))
        value = value.substring(1, value.length() - 1);
      result.put(m.group(1).toLowerCase(), value);
    }
    return result;
  }

  /** Lays the applets out in one window, calls init() and start() on each, then shows it. */
  public Frame open() {
    frame = new Frame(base.toString());
    frame.setLayout(new FlowLayout());
    for (int i = 0; i < applets.size(); i++)
      frame.add((Applet) applets.elementAt(i));
    for (int i = 0; i < applets.size(); i++)
      ((Applet) applets.elementAt(i)).init();
    for (int i = 0; i < applets.size(); i++)
      ((Applet) applets.elementAt(i)).start();
    frame.pack();
    frame.setVisible(true);
    return frame;
  }

  /** Calls stop() and destroy() on each applet and closes the window. */
  public void close() {
    for (int i = 0; i < applets.size(); i++)
      ((Applet) applets.elementAt(i)).stop();
    for (int i = 0; i < applets.size(); i++)
      ((Applet) applets.elementAt(i)).destroy();
    frame.dispose();
  }

  public Applet getApplet(String name) {
    return (Applet) names.get(name);
  }

  public Enumeration getApplets() {
    return applets.elements();
  }

  public Image getImage(URL url) {
    return Toolkit.getDefaultToolkit().getImage(url);
  }

  public AudioClip getAudioClip(URL url) {
    return Applet.newAudioClip(url);
  }

  /** Prints where a browser would open the document. */
  public void showDocument(URL url) {
    showDocument(url, "_self");
  }

  public void showDocument(URL url, String target) {
    System.out.println("showDocument " + url + " " + target);
  }

  public void showStatus(String status) {
    System.out.println("status: " + status);
  }

  public void setStream(String key, InputStream stream) {
  }

  public InputStream getStream(String key) {
    return null;
  }

  public Iterator getStreamKeys() {
    return new Vector().iterator();
  }

  private class Stub implements AppletStub {
    private Applet applet;
    private Hashtable params;

    Stub(Applet applet, Hashtable params) {
      this.applet = applet;
      this.params = params;
    }

    public boolean isActive() {
      return frame != null && frame.isDisplayable();
    }

    public URL getDocumentBase() {
      return base;
    }

    public URL getCodeBase() {
      return base;
    }

    public String getParameter(String name) {
      return (String) params.get(name.toLowerCase());
    }

    public AppletContext getAppletContext() {
      return AppletHost.this;
    }

    public void appletResize(int width, int height) {
      applet.setSize(width, height);
      applet.setPreferredSize(new Dimension(width, height));
    }
  }
}
