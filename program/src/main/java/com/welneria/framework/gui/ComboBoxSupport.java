package com.welneria.framework.gui;

import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JComboBox;
import javax.swing.JList;
import javax.swing.MutableComboBoxModel;
import javax.swing.plaf.basic.ComboPopup;

/** Lets the user edit the history of a combo box: Delete in the open list removes the highlighted entry. */
public class ComboBoxSupport {
    private ComboBoxSupport() {
    }

    /** Told when the user has changed the entries of the history. */
    public abstract static class HistoryListener {
        public static final int ITEM_REMOVED = 1;

        public abstract void historyChanged(int action);
    }

    public static void addHistoryListener(final JComboBox<?> comboBox, final HistoryListener listener) {
        // An editable combo box gets its keys in the editor component, so the listener must go
        // there. Otherwise it goes on the combo box.
        Component editor = comboBox.isEditable() ? comboBox.getEditor().getEditorComponent() : comboBox;
        editor.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                // Only Delete while the list is open and the model can remove entries; any other
                // key passes on unconsumed.
                if (e.getKeyCode() != KeyEvent.VK_DELETE || !comboBox.isPopupVisible()
                        || !(comboBox.getModel() instanceof MutableComboBoxModel)) {
                    return;
                }
                // The popup is taken as the UI's first accessible child. If that is not a
                // ComboPopup, there is no list and nothing is removed.
                Object popup = comboBox.getUI().getAccessibleChild(comboBox, 0);
                JList<?> list = popup instanceof ComboPopup ? ((ComboPopup) popup).getList() : null;
                int index = list == null ? -1 : list.getSelectedIndex();
                if (index >= 0) {
                    ((MutableComboBoxModel<?>) comboBox.getModel()).removeElementAt(index);
                    // Consumed so the editor does not also delete text.
                    e.consume();
                    listener.historyChanged(HistoryListener.ITEM_REMOVED);
                }
            }
        });
    }
}
