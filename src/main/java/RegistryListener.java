/**
 * A listener kept by a Registry under its key; it is told each id removed from the registry.
 */
interface RegistryListener {
  Object getKey();

  String getName();

  void itemRemoved(Integer pId);
}
