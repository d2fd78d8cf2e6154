/**
 * A room of the community: the handle of its entry in the room list (below 1: no entry) and its
 * scene, which holds its id, name and user count.
 */
class y {
  private int handle;
  private Registry scene;

  y(Registry pScene) {
    scene = pScene;
  }

  int a() {
    return handle;
  }

  void a(int pHandle) {
    handle = pHandle;
  }

  /** The number of users in the room. */
  int o() {
    return scene.getCount();
  }

  String d() {
    return scene.d();
  }

  Registry k() {
    return scene;
  }
}
