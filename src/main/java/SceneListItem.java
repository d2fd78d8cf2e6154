/*
 * Shows the current scene's retired objects, hiding itself when mode bit 2 or 4 is set, and asks
 * the client for the current room's scene objects while the list is still empty.
 */
import java.awt.event.MouseEvent;

/**
 * class for section scene info
 */
class SceneListItem extends Section {
  private static final boolean flag = false;

  protected SceneListItem(NavigatorPanel pParent, BXApplet pApp, int pMode) {
    super(pParent, pApp, "u_obp", Texts.text[57]);
    if(((pMode & 2) != 0) || 
       ((pMode & 4) != 0))
      setVisible(false);
   }

  protected void setControl() {
    super.setControl();
    // With no current room, null is passed to requestSceneObjects.
    if(entryCount == 0){
      Registry roomObjects = null;
      Room curRoom = client.get_curRoom();
      if(curRoom != null)
        roomObjects = curRoom.getScene();
 
      //request 2nd level
      client.requestSceneObjects(roomObjects);
    }
  }

  protected void onCheckObjects() {
    super.fill(client.get_curScene().retired.elements());
    if(isVisible())
      setControl();
  }

  /*
   * Handles a click on the entry under the cursor.
   */
  public void mousePressed(MouseEvent pEvent) {
	int id = entryAt(pEvent.getX(), pEvent.getY()) ;  
    entryPressed(pEvent.getX(), pEvent.getY(), client.get_curScene().findRetired ( id ));
  }
}
