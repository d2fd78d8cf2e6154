/*
 * Stand-in for the Java interface of the 3D browser plugin (package x3d): the 3D browser applet
 * of the page implements it. Only the members that examine and toshi call. See X3DBrowser.
 */
package x3d;

public interface Browser {
  /** The node with this DEF name; throws X3DException when the scene has none. */
  Node getNode(String name);

  /** The top-level nodes of the scene, null while no scene is loaded. */
  Node[] getWorld();

  /** "Version" gives a String, "BoundViewpoint" the bound Viewpoint Node. */
  Object getProperty(String name);

  /** AWT events of the 3D view reach the observer's onEvent(java.awt.Event). */
  void addAWTObserver(EventObserver observer);

  void removeAWTObserver(EventObserver observer);

  /** Browser events (2 failed, 3 loaded, 7 frame) reach onEvent(int, Object, Object). */
  void addBrowserObserver(EventObserver observer);

  void removeBrowserObserver(EventObserver observer);
}
