/**
 * Base of the things the client keeps: an id and a name; as an entry of a table its index is
 * getIndex().
 */
class Entry {
  private String id;
  private String name;

  void setId(String pId) {
    id = pId;
  }

  String getId() {
    return id;
  }

  void setName(String pName) {
    name = pName;
  }

  String getName() {
    return name;
  }

  /** The index of the entry in a list; 0 for a thing that is no list entry. */
  int getIndex() {
    return 0;
  }
}
