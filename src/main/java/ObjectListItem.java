import java.awt.event.MouseEvent;

/**
 * class for section object list
 */
class ObjectListItem extends e {
  private static final boolean flag = false; 
  private static final boolean flag2 = false; 

  public ObjectListItem(p pParent, BXApplet pApp, int pMode) {
    super(pParent, pApp, "u_obo", bb.e[58]);

    // Hidden when mode bit 2, 4 or 8 is set.
    if(((pMode & 2) != 0) || 
       ((pMode & 4) != 0) ||
       ((pMode & 8) != 0 ))
      setVisible(false);
  }

  public void setControl(){
    super.setControl();
    // Objects are requested only while B is 0.
    if(B == 0)
    	//request 2nd level
      f.requestMyObjects(); 
  }
  
  public void onCheckObjects(){
      super.a(f.get_curScene().queued.elements());
      if(isVisible())
          setControl();
  }

  /*
   * Handles a click on the entry under the cursor.
   */
  public void mousePressed(MouseEvent pEvent) {
	int id = a(pEvent.getX(), pEvent.getY()) ;  
    a(pEvent.getX(), pEvent.getY(), f.get_curScene().findQueued ( id ));
  }

}
