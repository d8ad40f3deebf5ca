package com.jidesoft.list;

import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.swing.AbstractListModel;
import javax.swing.JList;
import javax.swing.ListModel;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

import com.jidesoft.swing.LabeledTextField;

/**
 * Stand-in for the commercial JIDE list quick filter field (jide-oss lacks it): a text field
 * (jide-oss's {@link LabeledTextField}) whose display list model shows only the elements of the
 * given model whose text holds the typed text, ignoring case. Up and down in the field move the
 * selection of the list set with setList.
 */
public class QuickListFilterField extends LabeledTextField {
    private final ListModel<?> listModel;
    private final DisplayListModel<?> displayModel;
    private JList<?> list;

    public QuickListFilterField(ListModel<?> listModel) {
        this.listModel = listModel;
        displayModel = new DisplayListModel<Object>(listModel);
        getTextField().getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                displayModel.refresh();
            }

            public void removeUpdate(DocumentEvent e) {
                displayModel.refresh();
            }

            public void changedUpdate(DocumentEvent e) {
            }
        });
        getTextField().addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                int step = e.getKeyCode() == KeyEvent.VK_DOWN ? 1 : e.getKeyCode() == KeyEvent.VK_UP ? -1 : 0;
                if (list != null && step != 0 && list.getModel().getSize() > 0) {
                    int index = Math.max(0, Math.min(list.getModel().getSize() - 1, list.getSelectedIndex() + step));
                    list.setSelectedIndex(index);
                    list.ensureIndexIsVisible(index);
                }
            }
        });
    }

    @SuppressWarnings("rawtypes")
    public ListModel getListModel() {
        return listModel;
    }

    @SuppressWarnings("rawtypes")
    public DisplayListModel getDisplayListModel() {
        return displayModel;
    }

    public void setList(JList<?> list) {
        this.list = list;
    }

    /** The filtered view of the list model. */
    public class DisplayListModel<E> extends AbstractListModel<E> implements ListDataListener {
        private final ListModel<?> model;
        private List<Object> elements = new ArrayList<Object>();

        DisplayListModel(ListModel<?> model) {
            this.model = model;
            model.addListDataListener(this);
            refresh();
        }

        /** Filters the elements of the list model again. */
        public void refresh() {
            String filterText = getText() == null ? "" : getText().trim().toLowerCase(Locale.ROOT);
            List<Object> matching = new ArrayList<Object>();
            for (int i = 0; i < model.getSize(); i++) {
                Object element = model.getElementAt(i);
                if (filterText.isEmpty() || String.valueOf(element).toLowerCase(Locale.ROOT).contains(filterText)) {
                    matching.add(element);
                }
            }
            int oldSize = elements.size();
            int newSize = matching.size();
            elements = matching;
            if (newSize < oldSize) {
                fireIntervalRemoved(this, newSize, oldSize - 1);
            } else if (newSize > oldSize) {
                fireIntervalAdded(this, oldSize, newSize - 1);
            }
            if (Math.min(oldSize, newSize) > 0) {
                fireContentsChanged(this, 0, Math.min(oldSize, newSize) - 1);
            }
        }

        public int getSize() {
            return elements.size();
        }

        @SuppressWarnings("unchecked")
        public E getElementAt(int index) {
            return (E) elements.get(index);
        }

        public void intervalAdded(ListDataEvent e) {
            refresh();
        }

        public void intervalRemoved(ListDataEvent e) {
            refresh();
        }

        public void contentsChanged(ListDataEvent e) {
            refresh();
        }
    }
}
