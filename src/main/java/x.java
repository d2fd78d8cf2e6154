/**
 * A listener kept by a Registry under its key; it is told each id removed from the registry.
 */
interface x {
  Object g();

  String d();

  void c(Integer pId);
}
