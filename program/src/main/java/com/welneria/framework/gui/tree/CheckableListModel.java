package com.welneria.framework.gui.tree;

import java.util.ArrayList;
import java.util.List;

import javax.swing.DefaultListModel;

import com.jidesoft.swing.CheckBoxList;

/** The items of a check box list, from which the checked ones can be read back. */
public class CheckableListModel<T> extends DefaultListModel<T> {
    private final CheckBoxList list;

    public CheckableListModel(List<? extends T> items, CheckBoxList list) {
        this.list = list;
        // The items are copied in once; the model does not follow later changes to the given list.
        addAll(items);
    }

    /** The checked items, in list order. */
    public List<T> getSelectedItems() {
        List<T> selected = new ArrayList<T>();
        for (int index : list.getCheckBoxListSelectedIndices()) {
            // Checked indices past the end of the model are skipped.
            if (index < getSize()) {
                selected.add(getElementAt(index));
            }
        }
        return selected;
    }
}
