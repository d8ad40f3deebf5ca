package com.zendeno.frontend.dialogs.transfer;

import com.zendeno.session.SessionConfig;

import java.awt.Component;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * The list of sessions that an export or import of session settings offers; every session is
 * chosen at first.
 */
@SuppressWarnings("serial")
class SessionChoicePanel extends JScrollPane {
    private final DefaultListModel<SessionConfig> model = new DefaultListModel<SessionConfig>();
    private final JList<SessionConfig> list = new JList<SessionConfig>(model);

    SessionChoicePanel() {
        list.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
        list.setCellRenderer(new DefaultListCellRenderer() {
            @Override
            public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                // Each session is shown by its name.
                return super.getListCellRendererComponent(list, ((SessionConfig) value).getName(), index, isSelected, cellHasFocus);
            }
        });
        setViewportView(list);
    }

    void setSessions(List<SessionConfig> sessions) {
        // Cleared first, so a second call replaces the list rather than adding to it.
        model.clear();
        for (SessionConfig session : sessions) {
            model.addElement(session);
        }
        // Everything is chosen at first; an empty list has no interval to select.
        if (!sessions.isEmpty()) {
            list.setSelectionInterval(0, sessions.size() - 1);
        }
    }

    List<SessionConfig> getChosenSessions() {
        // In list order, not in the order of clicking.
        return list.getSelectedValuesList();
    }
}
