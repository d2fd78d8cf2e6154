import java.awt.event.MouseEvent;

/**
 * class for section object list
 */
class ObjectListItem extends Section {
  private static final boolean flag = false; 
  private static final boolean flag2 = false; 

  public ObjectListItem(NavigatorPanel pParent, BXApplet pApp, int pMode) {
    super(pParent, pApp, "u_obo", Texts.text[58]);

    // Hidden when mode bit 2, 4 or 8 is set.
    if(((pMode & 2) != 0) || 
       ((pMode & 4) != 0) ||
       ((pMode & 8) != 0 ))
      setVisible(false);
  }

  public void setControl(){
    super.setControl();
    // Objects are requested only while the list is empty.
    if(entryCount == 0)
    	//request 2nd level
      client.requestMyObjects(); 
  }
  
  public void onCheckObjects(){
      super.fill(client.get_curScene().queued.elements());
      if(isVisible())
          setControl();
  }

  /*
   * Handles a click on the entry under the cursor.
   */
  public void mousePressed(MouseEvent pEvent) {
	int id = entryAt(pEvent.getX(), pEvent.getY()) ;  
    entryPressed(pEvent.getX(), pEvent.getY(), client.get_curScene().findQueued ( id ));
  }

}
