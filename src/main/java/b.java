import java.awt.Font;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.event.ActionListener;

/**
 * A section whose entries have handles, icons and fonts (the room list), with a popup menu d whose
 * commands reach the section's actionPerformed.
 */
abstract class b extends e implements ActionListener {
  protected Popup d = new Popup();
  protected Font w = new Font("Dialog", Font.PLAIN, 12); // an entry
  protected Font x = new Font("Dialog", Font.BOLD, 12); // the marked entry
  protected Image j; // the kind icon, drawn after each entry's own icon
  protected e e; // the section that shows the scene of a room chosen here; set by the client
  private int handles; // the last handle given

  protected b(p pParent, BXApplet pApp, String pMark, int pHeight, String pIcon, String pTitle) {
    super(pParent, pApp, pIcon, pTitle);
    j = pApp.a(pMark);
    max = pHeight;
    add(d);
  }

  /** Adds an entry; gives its handle, 1 and up. */
  protected int a(String pLabel, Image pIcon, Image pMark, Font pFont) {
    lines.addElement(new Line(++handles, pLabel, pIcon, pMark, pFont));
    changed();
    return handles;
  }

  /** Changes the entry with that handle. */
  protected void a(int pHandle, String pLabel, Font pFont, Image pIcon) {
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
      item.addActionListener(b.this);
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
      show(b.this, pX, pY);
    }
  }
}
