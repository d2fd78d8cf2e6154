/*
 * Stand-in for the Java interface of the 3D browser plugin (package x3d): a field of a node.
 * Every set tells the field's observers onEvent(4, field, userData). A getter or setter of the
 * wrong type throws X3DException.
 */
package x3d;

public interface Field {
  /** count values from start (-1: all to the end), as a copy. */
  float[] getValueFloatArray(int start, int count);

  /** Writes count values of value from start (-1: the whole array, which then ends there). */
  void setValueFloatArray(int start, int count, float[] value);

  boolean getValueBool();

  void setValueBool(boolean value);

  void setValueInt(int value);

  void setValueDouble(double value);

  void addObserver(EventObserver observer, Object userData);
}
