package com.welneria.framework.gui.list;

import java.awt.Component;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;

import com.welneria.framework.gui.StyledLabelUtil;
import com.welneria.framework.gui.quicksearch.QuickSearchController;
import com.welneria.framework.gui.quicksearch.QuickSearchHost;
import com.welneria.framework.gui.quicksearch.QuickSearchMode;
import com.welneria.framework.gui.quicksearch.QuickSearchSnapshot;
import com.welneria.framework.gui.quicksearch.SearchableList;

/**
 * A list for choosing items that the user can search by typing: the typed text opens a quick
 * search, which selects the next item whose shown text matches it.
 */
public class SelectionList<E> extends SearchableList<E> implements QuickSearchHost {
    /**
     * Turns the keys typed in the list into searches on this host.
     */
    private final QuickSearchController quickSearch;

    public SelectionList() {
        this(new DefaultListModel<E>());
    }

    public SelectionList(ListModel<E> model) {
        super(model);
        quickSearch = new QuickSearchController(this);
        // Added at construction, so typing searches without further set-up.
        addKeyListener(quickSearch.getKeyHandler());
    }

    /** Gives the list the renderer. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public static void installRenderer(JList list, ListCellRenderer renderer) {
        // Raw types let any renderer be set on a list of any item type.
        list.setCellRenderer(renderer);
    }

    /** Shows the items again, after they changed in place. */
    public void refreshDisplay() {
        revalidate();
        repaint();
    }

    public QuickSearchController getQuickSearch() {
        return quickSearch;
    }

    /**
     * Searches from the selected item (the one after or before it for NEXT and PREVIOUS), around the
     * end, and selects the first match.
     */
    public boolean search(QuickSearchSnapshot snapshot, QuickSearchMode mode) {
        int size = getModel().getSize();
        // An empty list or empty text finds nothing and leaves the selection as it is.
        if (size == 0 || snapshot.getText().length() == 0) {
            return false;
        }
        int step = mode == QuickSearchMode.QUICKSEARCH_PREVIOUS ? -1 : 1;
        // With no selection (-1), the search starts at item 0.
        int start = Math.max(getSelectedIndex(), 0);
        // NORMAL tests the selected item first, so it stays selected while it still matches. NEXT
        // and PREVIOUS begin one item away.
        if (mode != QuickSearchMode.QUICKSEARCH_NORMAL) {
            start += step;
        }
        for (int i = 0; i < size; i++) {
            // The double modulo keeps the index in range both ways. With size 5 and start -1 this
            // gives 4; with start 5 it gives 0.
            int index = ((start + step * i) % size + size) % size;
            if (snapshot.matches(getItemText(index))) {
                setSelectedIndex(index);
                ensureIndexIsVisible(index);
                return true;
            }
        }
        return false;
    }

    /** The text the list shows for the item: the renderer's label text, else the item's string. */
    protected String getItemText(int index) {
        E item = getModel().getElementAt(index);
        // The item is rendered as unselected and unfocused; only its text is used.
        Component c = getCellRenderer().getListCellRendererComponent(this, item, index, false, false);
        if (c instanceof JLabel && ((JLabel) c).getText() != null) {
            // Markup is stripped so that only the text the user sees is matched.
            return StyledLabelUtil.toPlainText(((JLabel) c).getText());
        }
        return String.valueOf(item);
    }

    public void onPopupShown() {
        // Searching is off while the popup shows and back on in onPopupHidden.
        setSearchDisabled(true);
    }

    public void onPopupHidden() {
        setSearchDisabled(false);
    }
}
