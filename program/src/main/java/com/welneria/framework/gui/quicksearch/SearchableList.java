package com.welneria.framework.gui.quicksearch;

import java.util.Vector;

import javax.swing.KeyStroke;
import javax.swing.ListModel;
import javax.swing.text.Position;

/**
 * List whose KeyStroke bindings can be disabled so they don't disturb a
 * QuickSearch panel while it is visible.
 *
 * @param <E> the type of the list elements
 */
public class SearchableList<E> extends com.welneria.framework.gui.components.BaseList<E>
    implements QuickSearchable {

    /** Indicates whether to respond to KeyStroke bindings */
    private boolean searchDisabled = false;

    public SearchableList() {
    }

    public SearchableList(ListModel<E>  dataModel) {
        super(dataModel);
    }

    public SearchableList(final E[]  listData) {
        super(listData);
    }

    public SearchableList(final Vector<E>  listData) {
        super(listData);
    }

    /**
     * Automatically respond to KeyStroke bindings so long as they are
     * not disabled.
     *
     * @param ks a KeyStroke used to lookup the binding action
     */
    @Override
    public int getConditionForKeyStroke(KeyStroke ks) {
        // While disabled, every binding reports WHEN_NEVER_RECEIVED. Swing then skips the list's
        // own actions, and the keys stay with the search.
        if (searchDisabled) {
            return WHEN_NEVER_RECEIVED;
        } else {
            return super.getConditionForKeyStroke(ks);
        }
    }

    // disable lead-key search
    @Override
    public int getNextMatch(String prefix, int startIndex,
            Position.Bias bias) {
        // Returning -1 means no match. That turns off JList's built-in prefix navigation, so typed
        // letters only drive the quick search.
        return -1;
    }

    /**
     * Disables or reenables the handling of KeyStroke bindings.
     *
     * @param disabled true to disable KeyStroke response.
     */
    @Override
    public void setSearchDisabled(boolean disabled) {
        this.searchDisabled = disabled;
    }
}
