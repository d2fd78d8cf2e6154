import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Enumeration;
import java.util.Vector;

/**
 * A section of the navigator: a header line with an icon and a title, and below it, while the
 * section is open, its list of entries, one line each. A press on the header opens or closes
 * the section; a press on the list reaches the section's mousePressed.
 */
abstract class Section extends Canvas {
  static final int LINE_HEIGHT = 18;

  protected BXApplet client;
  protected int entryCount; // number of entries in the list
  protected int max = Integer.MAX_VALUE; // greatest height of the open list

  Vector lines = new Vector();
  boolean open;
  private Image icon;
  private String title;

  /** An entry of the list. */
  static class Line {
    int id;
    String text;
    Image icon;
    Image mark;
    Font font;

    Line(int pId, String pText, Image pIcon, Image pMark, Font pFont) {
      id = pId;
      text = pText;
      icon = pIcon;
      mark = pMark;
      font = pFont;
    }
  }

  protected Section(NavigatorPanel pParent, BXApplet pApp, String pIcon, String pTitle) {
    client = pApp;
    icon = pApp.getIcon(pIcon);
    title = pTitle;
    addMouseListener(new MouseAdapter() {
      public void mousePressed(MouseEvent pEvent) {
        if (pEvent.getY() < LINE_HEIGHT)
          setOpen(!open);
        else
          Section.this.mousePressed(pEvent);
      }
    });
    pParent.add(this);
  }

  public abstract void mousePressed(MouseEvent pEvent);

  /** Opens the section, whose controls then bring the list up to date, or closes it. */
  protected void setOpen(boolean pOpen) {
    setState(pOpen ? 1 : 0);
    if (pOpen)
      setControl();
  }

  /** 0 closes the section, 1 opens it as it is, 2 drops its entries, so that it asks anew. */
  void setState(int pWhat) {
    if (pWhat == 2)
      lines.removeAllElements();
    else
      open = pWhat == 1;
    changed();
  }

  /** Opens the section as it is: the request its list waits for is out already. */
  void expand() {
    setState(1);
  }

  /** Brings the section on screen up to date; the sections ask the server here for an empty list. */
  protected void setControl() {
    changed();
  }

  /** Fills the list from the items (Entry): an entry's id is the item's index, its text its name. */
  protected void fill(Enumeration pItems) {
    lines.removeAllElements();
    while (pItems.hasMoreElements()) {
      Entry item = (Entry) pItems.nextElement();
      lines.addElement(new Line(item.getIndex(), item.getName(), null, null, null));
    }
    changed();
  }

  /** Adds a line under the id given as text. */
  protected void addLine(String pId, String pText) {
    lines.addElement(new Line(Integer.parseInt(pId), pText, null, null, null));
    changed();
  }

  /** Removes the entry with that id. */
  protected void removeEntry(int pId) {
    Line line = find(pId);
    if (line != null) {
      lines.removeElement(line);
      changed();
    }
  }

  Line find(int pId) {
    for (int i = 0; i < lines.size(); i++)
      if (((Line) lines.elementAt(i)).id == pId)
        return (Line) lines.elementAt(i);
    return null;
  }

  /** The id of the entry under the point; -1 where there is none. */
  protected int entryAt(int pX, int pY) {
    int i = (pY - LINE_HEIGHT) / LINE_HEIGHT;
    if (pY < LINE_HEIGHT || i >= lines.size())
      return -1;
    return ((Line) lines.elementAt(i)).id;
  }

  /** Acts on the entry pressed: the client shows the object in the object info section. */
  protected void entryPressed(int pX, int pY, Entry pEntry) {
    if (pEntry != null)
      client.showObjectInfo((CommunityObject) pEntry);
  }

  void changed() {
    entryCount = lines.size();
    invalidate();
    getParent().validate();
    repaint();
  }

  public Dimension getPreferredSize() {
    return new Dimension(200, LINE_HEIGHT + (open ? Math.min(entryCount * LINE_HEIGHT, max) : 0));
  }

  public void paint(Graphics g) {
    g.clearRect(0, 0, getWidth(), getHeight());
    g.setColor(Color.lightGray);
    g.fillRect(0, 0, getWidth(), LINE_HEIGHT - 1);
    g.setColor(Color.black);
    g.drawImage(icon, 2, 1, this);
    if (title != null)
      g.drawString(title, 22, LINE_HEIGHT - 5);
    for (int i = 0; open && i < lines.size(); i++) {
      Line line = (Line) lines.elementAt(i);
      int left = 22, top = LINE_HEIGHT + i * LINE_HEIGHT;
      if (line.icon != null)
        g.drawImage(line.icon, left, top + 1, this);
      if (line.mark != null)
        g.drawImage(line.mark, left + 18, top + 1, this);
      if (line.icon != null || line.mark != null)
        left += 36;
      g.setFont(line.font != null ? line.font : getFont());
      g.drawString(line.text, left, top + LINE_HEIGHT - 5);
    }
  }
}
