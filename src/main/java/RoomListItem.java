import java.awt.Font;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

/**
 * class for section room list
 */
class RoomListItem extends b {
  private static final boolean flag = false; 
  private static final boolean flag2 = false; 

  private Image sceneIcon; // icon for scene
  private Image defaultIcon; // icon for normal room
  private y selectedRoom; // selected room item

  public RoomListItem(p pParent, BXApplet pApp, int pMode) {
    super(pParent, pApp, "i_room",
          300, 
          "u_room", bb.e[49]);
    sceneIcon = pApp.a("u_scme");
    defaultIcon = pApp.a("u_scdef");
    d.addMenuItem(bb.e[63], "o"); // open room
    // The "r" entry exists only with mode bit 8.
    if((pMode & 8) != 0 ){
      d.addSeparator();
      d.addMenuItem(bb.e[60], "r"); // all objects
    }

    if ((pMode & 2) != 0)
      setVisible(false);
  }
   
  /**
   * Action listener for popup menu
   */
  public void actionPerformed(ActionEvent event) {
    // Commands are ignored unless the last press hit a room.
    if(selectedRoom == null)
      return;
    String command = event.getActionCommand();
    if(command.equals("o")) {
      f.onPeerClosedByMe();
      e.a(2);
      f.connect2Room(selectedRoom);
    }
    else if(command.equals("r")) {
      a(false);
      f.requestSceneObjects(selectedRoom.k());
      e.c();
    }
  }

  protected void setControl(){
    super.setControl();
    f.requestSceneList();
  }

  protected void a(Enumeration pRooms) {
    if(pRooms == null)
      return;
    String label;
    y proom;
    Image icon;
    Font textFont;
    int handle = -1;
    for (; pRooms.hasMoreElements();) {
      proom = (y) pRooms.nextElement();
      handle = proom.a();
      // Rooms whose o() is 0 or less are removed from the list.
      if (proom.o() > 0) {
        
        /*
         * set default icon
         */
        icon = defaultIcon;
        textFont = w;
        // The current room gets the scene icon and font x.
        if(proom == f.get_curRoom()) {
          icon = sceneIcon;
          textFont = x;
        }
         
        /*
         * set text
         */
        label = new StringBuffer(" (")
                      .append(proom.o())
                      .append(") ")
                      .append(proom.d())
                      .toString();
                      
        // A handle below 1 means no entry yet; the new entry's handle is stored on the room.
        if(handle < 1) {
          /*
           * insert new entry
           */
          proom.a(a(label, icon, j, textFont));
        }        
        else {
          /*
           * modify old entry
           */
          a(handle, label, textFont, icon);
        }
      }
             
      else {
        d(handle);
        proom.a(0); // no entry any more
      }
    }
    
    // Repainted once after all rooms are applied.
    repaint();
  }

  /*
   * Selects the room under the cursor and shows the popup menu.
   */
  public void mousePressed(MouseEvent pEvent) {
  
 
    int handle = a(pEvent.getX(), pEvent.getY());    
    selectedRoom = f.findRoomByHandle(handle);
    if (selectedRoom != null) {
      int cmd_o = d.getItemIndex("o");
      int cmd_r = d.getItemIndex("r");
      // Opening is enabled only for other rooms; "r" only for the current room.
      boolean flag = selectedRoom == f.get_curRoom();
      d.setEnabled(cmd_o, ! flag);
      d.setEnabled(cmd_r, flag);
      
      d.show(pEvent.getX(), pEvent.getY());
    }
  }
}
