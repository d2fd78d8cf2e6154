import java.awt.Font;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.util.Enumeration;

/**
 * class for section room list
 */
class RoomListItem extends MenuSection {
  private static final boolean flag = false; 
  private static final boolean flag2 = false; 

  private Image sceneIcon; // icon for scene
  private Image defaultIcon; // icon for normal room
  private Room selectedRoom; // selected room item

  public RoomListItem(NavigatorPanel pParent, BXApplet pApp, int pMode) {
    super(pParent, pApp, "i_room",
          300, 
          "u_room", Texts.text[49]);
    sceneIcon = pApp.getIcon("u_scme");
    defaultIcon = pApp.getIcon("u_scdef");
    popup.addMenuItem(Texts.text[63], "o"); // open room
    // The "r" entry exists only with mode bit 8.
    if((pMode & 8) != 0 ){
      popup.addSeparator();
      popup.addMenuItem(Texts.text[60], "r"); // all objects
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
      client.onPeerClosedByMe();
      sceneSection.setState(2);
      client.connect2Room(selectedRoom);
    }
    else if(command.equals("r")) {
      setOpen(false);
      client.requestSceneObjects(selectedRoom.getScene());
      sceneSection.expand();
    }
  }

  protected void setControl(){
    super.setControl();
    client.requestSceneList();
  }

  protected void fill(Enumeration pRooms) {
    if(pRooms == null)
      return;
    String label;
    Room proom;
    Image icon;
    Font textFont;
    int handle = -1;
    for (; pRooms.hasMoreElements();) {
      proom = (Room) pRooms.nextElement();
      handle = proom.getHandle();
      // Rooms whose user count is 0 or less are removed from the list.
      if (proom.getUserCount() > 0) {
        
        /*
         * set default icon
         */
        icon = defaultIcon;
        textFont = plainFont;
        // The current room gets the scene icon and the marked font.
        if(proom == client.get_curRoom()) {
          icon = sceneIcon;
          textFont = markedFont;
        }
         
        /*
         * set text
         */
        label = new StringBuffer(" (")
                      .append(proom.getUserCount())
                      .append(") ")
                      .append(proom.getName())
                      .toString();
                      
        // A handle below 1 means no entry yet; the new entry's handle is stored on the room.
        if(handle < 1) {
          /*
           * insert new entry
           */
          proom.setHandle(addEntry(label, icon, markIcon, textFont));
        }        
        else {
          /*
           * modify old entry
           */
          changeEntry(handle, label, textFont, icon);
        }
      }
             
      else {
        removeEntry(handle);
        proom.setHandle(0); // no entry any more
      }
    }
    
    // Repainted once after all rooms are applied.
    repaint();
  }

  /*
   * Selects the room under the cursor and shows the popup menu.
   */
  public void mousePressed(MouseEvent pEvent) {
  
 
    int handle = entryAt(pEvent.getX(), pEvent.getY());    
    selectedRoom = client.findRoomByHandle(handle);
    if (selectedRoom != null) {
      int cmd_o = popup.getItemIndex("o");
      int cmd_r = popup.getItemIndex("r");
      // Opening is enabled only for other rooms; "r" only for the current room.
      boolean isCurrentRoom = selectedRoom == client.get_curRoom();
      popup.setEnabled(cmd_o, ! isCurrentRoom);
      popup.setEnabled(cmd_r, isCurrentRoom);
      
      popup.show(pEvent.getX(), pEvent.getY());
    }
  }
}
