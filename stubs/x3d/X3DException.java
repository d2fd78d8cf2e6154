/*
 * Stand-in for the Java interface of the 3D browser plugin (package x3d): thrown for a missing node
 * or field, or a value of the wrong type. Unchecked: callers catch it as IllegalArgumentException.
 */
package x3d;

public class X3DException extends IllegalArgumentException {
  public X3DException(String message) {
    super(message);
  }
}
