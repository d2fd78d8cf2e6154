/*
 * Stand-in for the Java interface of the 3D browser plugin (package x3d): what the browser calls.
 */
package x3d;

import java.awt.Event;

public interface EventObserver {
  /** AWT events of the 3D view: 403/404 arrow key down/up, 501/502/506 mouse down/up/drag. */
  boolean onEvent(Event event);

  /**
   * Browser events: 2 the scene failed to load, 3 it has loaded, 7 a frame went by, 100 last
   * identifier; 4 an observed field was set, with the Field and the userData given to addObserver.
   */
  boolean onEvent(int id, Object object, Object userData);
}
