package com.jidesoft.combobox;

import java.awt.BorderLayout;
import java.awt.Point;
import java.util.Arrays;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.PopupMenuListener;

import com.jidesoft.icons.JideIconsFactory;
import com.jidesoft.popup.JidePopup;
import com.jidesoft.swing.CheckBoxList;

/**
 * Stand-in for the commercial JIDE check box list combo box (jide-oss lacks it): a field showing
 * the checked items and a button that opens a jide-oss {@link JidePopup} with a {@link CheckBoxList}
 * of all items; the checked items are the selected objects.
 */
public class CheckBoxListComboBox extends JPanel {
    protected PopupPanel _popupPanel;

    private final CheckBoxList list;
    private final JTextField field = new JTextField();
    private JidePopup popup;

    /** The items, and the type of the value, an array of the checked items. */
    public CheckBoxListComboBox(Object[] items, Class<?> valueType) {
        super(new BorderLayout());
        list = new CheckBoxList(items);
        list.getCheckBoxListSelectionModel().addListSelectionListener(e -> showSelection());
        field.setEditable(false);
        AbstractButton button = createButtonComponent();
        button.addActionListener(e -> togglePopup());
        add(field, BorderLayout.CENTER);
        add(button, BorderLayout.LINE_END);
    }

    public AbstractButton createButtonComponent() {
        return new JButton(JideIconsFactory.getImageIcon("jide/direction_down.gif"));
    }

    /** Called with the popup before it shows. */
    protected void customizePopup(JidePopup popup) {
    }

    /** The screen point below the left edge of the combo box. */
    public Point calculatePopupLocation() {
        Point location = new Point(0, getHeight());
        SwingUtilities.convertPointToScreen(location, this);
        return location;
    }

    private void togglePopup() {
        if (popup != null && popup.isPopupVisible()) {
            popup.hidePopup();
            return;
        }
        popup = new JidePopup();
        popup.setOwner(this);
        _popupPanel = new PopupPanel(new JScrollPane(list));
        popup.getContentPane().setLayout(new BorderLayout());
        popup.getContentPane().add(_popupPanel, BorderLayout.CENTER);
        for (PopupMenuListener listener : listenerList.getListeners(PopupMenuListener.class)) {
            popup.addPopupMenuListener(listener);
        }
        customizePopup(popup);
        if (!_popupPanel.isResizable()) {
            popup.setResizable(false);
        }
        Point location = calculatePopupLocation();
        popup.showPopup(location.x, location.y, this);
    }

    public void addPopupMenuListener(PopupMenuListener listener) {
        listenerList.add(PopupMenuListener.class, listener);
    }

    public void setEditable(boolean editable) {
        field.setEditable(editable);
    }

    /** Shows only the button, not the field. */
    public void setButtonOnly(boolean buttonOnly) {
        field.setVisible(!buttonOnly);
    }

    public void setMaximumRowCount(int count) {
        list.setVisibleRowCount(count);
    }

    public Object[] getSelectedObjects() {
        return list.getCheckBoxListSelectedValues();
    }

    public void setSelectedObjects(Object[] objects) {
        list.clearCheckBoxListSelection();
        list.addCheckBoxListSelectedValues(objects);
    }

    private void showSelection() {
        String text = Arrays.toString(getSelectedObjects());
        field.setText(text.substring(1, text.length() - 1));
    }
}
