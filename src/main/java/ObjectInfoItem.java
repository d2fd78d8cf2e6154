import java.awt.event.MouseEvent;

/**
 * class for section object detail info
 */
class ObjectInfoItem extends e {
  private static final boolean flag = false;
  
  private v current;

  protected ObjectInfoItem(p pParent, BXApplet pApp) {
    super(pParent, pApp, "u_oba", null);
    setVisible(false);
  }

  protected void a(v pObject) {
    super.a(f.get_curScene().pending.elements());
    
    if (isVisible())
      b(pObject);
  }

  protected void a(int pId, v pObject) {
    // Updates for any object other than the one shown are ignored.
    if((current != pObject))
      return;
    d(pId);
    if (isVisible())
      b(pObject);
  }

  protected void b(v pObject) {
    // A null object leaves the current entry in place.
    if(pObject == null)
      return;
    // Remembered so later per-id updates can be matched.
    current = pObject;
    a(""+ B,bb.e[64] + pObject.d());
  }
	
  /*
   * Handles a click on the entry under the cursor.
   */
  public void mousePressed(MouseEvent pEvent) {
 
	int id = a(pEvent.getX(), pEvent.getY()) ;  
    a(pEvent.getX(), pEvent.getY(), f.get_curScene().findPending ( id ));
  }
}
