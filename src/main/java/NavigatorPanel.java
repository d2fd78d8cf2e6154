import java.awt.Component;
import java.awt.Panel;

/**
 * The navigator's panel: its visible sections one below the other, each as high as it wants and
 * as wide as the panel.
 */
class NavigatorPanel extends Panel {

  public void doLayout() {
    int top = 0;
    for (int i = 0; i < getComponentCount(); i++) {
      Component section = getComponent(i);
      if (section.isVisible()) {
        int height = section.getPreferredSize().height;
        section.setBounds(0, top, getWidth(), height);
        top += height;
      }
    }
  }
}
