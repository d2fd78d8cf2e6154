/*
 * Stand-in for the Java interface of the 3D browser plugin (package x3d): a node of the scene.
 */
package x3d;

public interface Node {
  /** The field with this name; throws X3DException when the node has none. */
  Field getField(String name);

  /** The node type, e.g. "Transform", "Viewpoint". */
  String getType();

  /** The DEF name, "" when the node has none. */
  String getName();
}
