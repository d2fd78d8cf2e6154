/**
 * A room of the community: the handle of its entry in the room list (below 1: no entry) and its
 * scene, which holds its id, name and user count.
 */
class Room {
  private int handle;
  private Registry scene;

  Room(Registry pScene) {
    scene = pScene;
  }

  int getHandle() {
    return handle;
  }

  void setHandle(int pHandle) {
    handle = pHandle;
  }

  /** The number of users in the room. */
  int getUserCount() {
    return scene.getCount();
  }

  String getName() {
    return scene.getName();
  }

  Registry getScene() {
    return scene;
  }
}
