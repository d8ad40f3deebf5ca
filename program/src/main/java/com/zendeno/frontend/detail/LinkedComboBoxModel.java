package com.zendeno.frontend.detail;

import javax.swing.DefaultComboBoxModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

/**
 * A combo box model that shows the items of another model and adds new items to it, but keeps
 * its own selection: a temporary filter offers the history of the filter it stands in for.
 */
@SuppressWarnings("serial")
public class LinkedComboBoxModel extends DefaultComboBoxModel<String> {
    private final DefaultComboBoxModel<String> target;

    public LinkedComboBoxModel(DefaultComboBoxModel<String> target) {
        this.target = target;
        // The target's changes are passed on with this model as the source, so a combo box on this
        // model updates when the target's items change.
        target.addListDataListener(new ListDataListener() {
            public void intervalAdded(ListDataEvent e) {
                fireIntervalAdded(LinkedComboBoxModel.this, e.getIndex0(), e.getIndex1());
            }

            public void intervalRemoved(ListDataEvent e) {
                fireIntervalRemoved(LinkedComboBoxModel.this, e.getIndex0(), e.getIndex1());
            }

            public void contentsChanged(ListDataEvent e) {
                fireContentsChanged(LinkedComboBoxModel.this, e.getIndex0(), e.getIndex1());
            }
        });
    }

    /**
     * All items are read from and written to the target. Selection is not overridden, so it stays
     * this model's own and the target's selection is left alone.
     */
    @Override
    public int getSize() {
        return target.getSize();
    }

    @Override
    public String getElementAt(int index) {
        return target.getElementAt(index);
    }

    @Override
    public int getIndexOf(Object item) {
        return target.getIndexOf(item);
    }

    @Override
    public void addElement(String item) {
        // A new item goes into the target, so it shows in every combo box on that model.
        target.addElement(item);
    }

    @Override
    public void insertElementAt(String item, int index) {
        target.insertElementAt(item, index);
    }

    @Override
    public void removeElementAt(int index) {
        target.removeElementAt(index);
    }

    @Override
    public void removeAllElements() {
        target.removeAllElements();
    }
}
