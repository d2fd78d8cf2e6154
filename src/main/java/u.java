/**
 * Base of the things the client keeps: an id and a name; as an entry of a table its index is a().
 */
class u {
  private String id;
  private String name;

  void c(String pId) {
    id = pId;
  }

  String c() {
    return id;
  }

  void b(String pName) {
    name = pName;
  }

  String d() {
    return name;
  }

  /** The index of the entry in a list; 0 for a thing that is no list entry. */
  int a() {
    return 0;
  }
}
