/*
 * Lists the current scene's pending objects and, while the section is visible, appends a detail
 * line for one object, keyed by the running entry count; a click looks the entry up among the
 * pending objects again.
 */
import java.awt.event.MouseEvent;

/**
 * class for section object detail info
 */
class ObjectInfoItem extends Section {
  private static final boolean flag = false;
  
  private CommunityObject current;

  protected ObjectInfoItem(NavigatorPanel pParent, BXApplet pApp) {
    super(pParent, pApp, "u_oba", null);
    setVisible(false);
  }

  protected void showObject(CommunityObject pObject) {
    super.fill(client.get_curScene().pending.elements());
    
    if (isVisible())
      showDetail(pObject);
  }

  protected void objectChanged(int pId, CommunityObject pObject) {
    // The check is by identity, so only the object last passed to showDetail is refreshed, and
    // changes to any other object are ignored.
    if((current != pObject))
      return;
    removeEntry(pId);
    if (isVisible())
      showDetail(pObject);
  }

  protected void showDetail(CommunityObject pObject) {
    if(pObject == null)
      return;
    current = pObject;
    addLine(""+ entryCount,Texts.text[64] + pObject.getName());
  }
	
  /*
   * Handles a click on the entry under the cursor.
   */
  public void mousePressed(MouseEvent pEvent) {
 
	int id = entryAt(pEvent.getX(), pEvent.getY()) ;  
    entryPressed(pEvent.getX(), pEvent.getY(), client.get_curScene().findPending ( id ));
  }
}
