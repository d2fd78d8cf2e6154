import java.awt.Font;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.event.ActionListener;

/**
 * A section whose entries have handles, icons and fonts (the room list), with a popup menu whose
 * commands reach the section's actionPerformed.
 */
abstract class MenuSection extends Section implements ActionListener {
  protected Popup popup = new Popup();
  protected Font plainFont = new Font("Dialog", Font.PLAIN, 12); // an entry
  protected Font markedFont = new Font("Dialog", Font.BOLD, 12); // the marked entry
  protected Image markIcon; // the kind icon, drawn after each entry's own icon
  protected Section sceneSection; // shows the scene of a room chosen here; set by the client
  private int handles; // the last handle given

  protected MenuSection(NavigatorPanel pParent, BXApplet pApp, String pMark, int pHeight, String pIcon, String pTitle) {
    super(pParent, pApp, pIcon, pTitle);
    markIcon = pApp.getIcon(pMark);
    max = pHeight;
    add(popup);
  }

  /** Adds an entry; gives its handle, 1 and up. */
  protected int addEntry(String pLabel, Image pIcon, Image pMark, Font pFont) {
    lines.addElement(new Line(++handles, pLabel, pIcon, pMark, pFont));
    changed();
    return handles;
  }

  /** Changes the entry with that handle. */
  protected void changeEntry(int pHandle, String pLabel, Font pFont, Image pIcon) {
    Line line = find(pHandle);
    if (line != null) {
      line.text = pLabel;
      line.font = pFont;
      line.icon = pIcon;
      changed();
    }
  }

  /** The section's popup menu; its entries are known by their commands. */
  class Popup extends PopupMenu {

    void addMenuItem(String pLabel, String pCommand) {
      MenuItem item = new MenuItem(pLabel);
      item.setActionCommand(pCommand);
      item.addActionListener(MenuSection.this);
      add(item);
    }

    /** The index of the entry with that command; -1 when there is none. */
    int getItemIndex(String pCommand) {
      for (int i = 0; i < getItemCount(); i++)
        if (pCommand.equals(getItem(i).getActionCommand()))
          return i;
      return -1;
    }

    /** Enables or disables the entry at that index; -1 (no such entry) changes nothing. */
    void setEnabled(int pIndex, boolean pEnabled) {
      if (pIndex >= 0)
        getItem(pIndex).setEnabled(pEnabled);
    }

    void show(int pX, int pY) {
      show(MenuSection.this, pX, pY);
    }
  }
}
