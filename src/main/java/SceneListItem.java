import java.awt.event.MouseEvent;

/**
 * class for section scene info
 */
class SceneListItem extends e {
  private static final boolean flag = false;

  protected SceneListItem(p pParent, BXApplet pApp, int pMode) {
    super(pParent, pApp, "u_obp", bb.e[57]);
    // Hidden when mode bit 2 or 4 is set.
    if(((pMode & 2) != 0) || 
       ((pMode & 4) != 0))
      setVisible(false);
   }

  protected void setControl() {
    super.setControl();
    if(B == 0){
      Registry roomObjects = null;
      y curRoom = f.get_curRoom();
      // With no current room, the request goes out with null.
      if(curRoom != null)
        roomObjects = curRoom.k();
 
      //request 2nd level
      f.requestSceneObjects(roomObjects);
    }
  }

  protected void d() {
    super.a(f.get_curScene().retired.elements());
    if(isVisible())
      setControl();
  }

  /*
   * Handles a click on the entry under the cursor.
   */
  public void mousePressed(MouseEvent pEvent) {
	int id = a(pEvent.getX(), pEvent.getY()) ;  
    a(pEvent.getX(), pEvent.getY(), f.get_curScene().findRetired ( id ));
  }
}
