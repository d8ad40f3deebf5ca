/*
 * Draws each list entry as the session's name with its type icon, or the text "session deleted"
 * without setting an icon when the entry is null.
 */
package com.zendeno.frontend.startcenter;

import com.welneria.framework.gui.list.BaseListCellRenderer;
import com.zendeno.session.SessionConfig;

import java.awt.Component;

import javax.swing.JList;

public class SessionCellRenderer extends BaseListCellRenderer
{
  @Override
  public Component getListCellRendererComponent(JList list,
                                                Object value,
                                                int index,
                                                boolean isSelected,
                                                boolean cellHasFocus)
  {
    // Opaque only when selected, so unselected rows show the list's own background.
    setOpaque(isSelected);

    SessionConfig session = (SessionConfig)value;
    super.getListCellRendererComponent(list, session == null ? "session deleted" : session.getName(), index, isSelected, cellHasFocus);

    if (session != null) {
      setIcon(SessionIcons.getIcon(session.getSessionType()));
    }

    return this;
  }
}
