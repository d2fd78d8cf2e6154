/**
 * An object of the community (in a room or the user's own): the server's id, the index the client
 * gave it (its id in the sections' lists, from 1 on) and its name.
 */
class v extends u {
  private int id;
  private int index;

  v(int pId, int pIndex, String pName) {
    id = pId;
    index = pIndex;
    b(pName);
  }

  /** The key it is kept under: its id. */
  Object g() {
    return new Integer(id);
  }

  int h() {
    return id;
  }

  int a() {
    return index;
  }
}
