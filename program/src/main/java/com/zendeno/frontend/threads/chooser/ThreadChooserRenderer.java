/*
 * Renders the chooser's entries as a label plus an icon. The icon is picked in this order: the
 * model's highlighted thread, a recorded thread state, then the plain group, thread or dead-thread
 * icon. Rows after the first in the drop-down get a MarkerIcon, which draws tree connector lines
 * and then paints the chosen icon. The lineHidden and highlighted flags are set by
 * ThreadChooserModel.getElementAt, which a list calls for an element before rendering it, so each
 * row's flags match the row being drawn.
 */
package com.zendeno.frontend.threads.chooser;

import com.welneria.framework.gui.list.BaseListCellRenderer;
import com.zendeno.core.model.ThreadInfo;
import com.zendeno.core.model.ThreadState;
import com.zendeno.frontend.FrontendUi;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JList;

public class ThreadChooserRenderer extends BaseListCellRenderer
{
  public static final Icon GROUP_ICON = FrontendUi.loadImage("selector_group_16.png");
  public static final ImageIcon THREAD_ICON = FrontendUi.loadImage("selector_thread_16.png");
  private static final Icon DEAD_THREAD_ICON = FrontendUi.loadImage("selector_thread_dead_16.png");

  private static final int ICON_SIZE = 16;
  private static final int INDENT = 12;
  private static final int GUTTER = 3;
  private static final int SPACING = 7;
  public static final String ALL_GROUPS_TEXT = "All thread groups";
  private static final Icon MARKED_ICON = FrontendUi.loadImage("thread_marked.png");

  private MarkerIcon markerRenderer;
  private Icon currentIcon;

  public static String getLabel(Object value)
  {
    return buildLabel(value, true);
  }

  /**
   * With showGroup the group is appended in brackets, for example "worker-1 [main]". Any other
   * value, null included, becomes a single space.
   */
  private static String buildLabel(Object value, boolean showGroup)
  {
    if (value == ThreadGroupItem.ALL_THREADS_MARKER)
      return ALL_GROUPS_TEXT;
    else if (value instanceof ThreadGroupItem)
      return ((ThreadGroupItem)value).getName();
    else if (value instanceof ThreadInfo)
    {
      ThreadInfo threadInfo = (ThreadInfo)value;
      if (showGroup)
        return threadInfo.getThreadName() + " [" + threadInfo.getGroupName() + "]";
      else
        return threadInfo.getThreadName();
    }
    else
      return " ";
  }

  public static Icon getIcon(Object value)
  {
    return buildIcon(value, true);
  }

  /**
   * Only threads with an end time above zero get the dead icon, and only when showEnded is true.
   * Every value that is not a ThreadInfo, the all-threads marker included, gets the group icon.
   */
  public static Icon buildIcon(Object value, boolean showEnded)
  {
    if(value instanceof ThreadInfo) {
      ThreadInfo thread = (ThreadInfo) value;
      if(showEnded && thread.getThreadEndTime() > 0) {
        return DEAD_THREAD_ICON;
      }
      else {
        return THREAD_ICON;
      }
    }
    else {
      return GROUP_ICON;
    }
  }

  /**
   * grouped is true for every value that is not a ThreadGroupItem. This covers threads and the
   * all-threads marker, and it selects both MarkerIcon's width and its drawing branch.
   */
  private boolean lineHidden = false;
  private boolean highlighted = false;
  private boolean grouped = false;
  private ThreadChooserModel model;
  private ThreadMarkerIcon statusIcon;

  public ThreadChooserRenderer(ThreadChooserModel model)
  {
    this.model = model;
    markerRenderer = new MarkerIcon();
    statusIcon = new ThreadMarkerIcon(null, Color.BLACK);
  }

  public void setLineHidden(boolean lineHidden)
  {
    this.lineHidden = lineHidden;
  }

  public void setHighlighted(boolean highlighted)
  {
    this.highlighted = highlighted;
  }

  public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
  {
    if (list != null)
      super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

    grouped = !(value instanceof ThreadGroupItem);
    // Index -1 is the closed combo's display area, the only place where a thread's label carries
    // its group name.
    String text = buildLabel(value, index == -1);

    if(value instanceof ThreadInfo && model.getHighlightedThread() == value) {
      currentIcon = MARKED_ICON;
    }
    else {
      ThreadInfo thread = null;
      if(value instanceof ThreadInfo) {
        thread = (ThreadInfo) value;
      }
      ThreadState state = thread != null ? model.getStateOf(thread) : null;
      if(state != null) {
        statusIcon.setState(state);
        currentIcon = statusIcon;
      }
      else {
        currentIcon = buildIcon(value, model.isShowAll());
      }
    }

    // The closed box (-1) and the all-threads row (0) show the icon directly. All other rows get
    // markerRenderer, which reads currentIcon while painting, so currentIcon has to be assigned
    // first.
    if (index <= 0)
      setIcon(currentIcon);
    else
      setIcon(markerRenderer);

    setText(text);

    return this;
  }

  private class MarkerIcon implements Icon
  {
    public int getIconWidth()
    {
      // Width is 12 + 16 = 28 for group rows and 44 for thread rows, which leaves room for the
      // extra connector column.
      return INDENT + ICON_SIZE + (grouped ? ICON_SIZE : 0);
    }

    public int getIconHeight()
    {
      return ThreadChooserRenderer.this.getHeight();
    }

    public void paintIcon(Component c, Graphics g, int x, int y)
    {
      Color oldColor = g.getColor();
      g.setColor(Color.DARK_GRAY);

      // Centres the icon vertically: a row 20 high with a 16-pixel icon gives 2.
      int space = (int)Math.floor(0.5 * (getIconHeight() - currentIcon.getIconHeight()));
      if (grouped)
        drawGroupIcon(c, g, x, y, space);
      else
        drawThreadIcon(c, g, x, y, space);
      g.setColor(oldColor);
    }

    private void drawGroupIcon(Component c, Graphics g, int x, int y, int space)
    {
      // For thread rows the trunk runs at x + 3 over the full height, except on rows at or after
      // the model's first-thread index. The branch sits at x + 19 and ends at the middle for the
      // last child of a group, and the icon is painted at offset 28.
      if (!lineHidden)
        g.drawLine(x + GUTTER, y, x + GUTTER, y + getIconHeight() - 1);

      drawMarker(g, x, y, GUTTER + ICON_SIZE, 9, highlighted);
      currentIcon.paintIcon(c, g, INDENT + ICON_SIZE, space);
    }

    private void drawThreadIcon(Component c, Graphics g, int x, int y, int space)
    {
      // For group rows the branch sits at x + 3 and ends at the middle when lineHidden is set.
      // That is true from the model's first-thread index on, the last group's position, so the
      // tree line ends at the last group.
      drawMarker(g, x, y, GUTTER, 9, lineHidden);
      currentIcon.paintIcon(c, g, INDENT, space);
    }

    private void drawMarker(Graphics g, int x, int y, int indent, int arrowWidth, boolean upperHalf)
    {
      x += indent;
      int height = getIconHeight();
      // The vertical line ends at the middle when upperHalf is set; the horizontal arrow,
      // arrowWidth pixels long, is drawn at the middle. With height 20, yHalf is y + 10.
      int yHalf = y + (int)Math.floor(0.5 * height);
      g.drawLine(x, y, x, upperHalf ? yHalf : y + height - 1);
      g.drawLine(x, yHalf, x + arrowWidth, yHalf);
    }
  }
}
