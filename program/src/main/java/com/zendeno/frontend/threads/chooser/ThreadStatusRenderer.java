/*
 * Renders ThreadStatus entries with one shared ThreadStatusIcon, recoloured for each cell, next to
 * the status's display name.
 */
package com.zendeno.frontend.threads.chooser;

import com.zendeno.core.settings.profiling.ThreadStatus;

import java.awt.Color;
import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JList;

public class ThreadStatusRenderer extends DefaultListCellRenderer
{
  private ThreadStatusIcon icon;

  public ThreadStatusRenderer()
  {
    icon = new ThreadStatusIcon(null, Color.BLACK);
    // Leaves an 8-pixel gap between the icon and the text.
    setIconTextGap(8);
  }

  public Component getListCellRendererComponent(JList list,
                                                Object value,
                                                int index,
                                                boolean isSelected,
                                                boolean cellHasFocus)
  {
    if (list != null)
      super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);

    ThreadStatus status = (ThreadStatus) value;
    // A null value gets no icon or status text of its own.
    if (status != null)
    {
      icon.setStatus(status);
      setIcon(icon);
      setText(status.getDisplayName());
    }

    return this;
  }
}
