/**
 * An object of the community (in a room or the user's own): the server's id, the index the client
 * gave it (its id in the sections' lists, from 1 on) and its name.
 */
class CommunityObject extends Entry {
  private int id;
  private int index;

  CommunityObject(int pId, int pIndex, String pName) {
    id = pId;
    index = pIndex;
    setName(pName);
  }

  /** The key it is kept under: its id. */
  Object getKey() {
    return new Integer(id);
  }

  int getObjectId() {
    return id;
  }

  int getIndex() {
    return index;
  }
}
