package com.zendeno.frontend.ui.heapwalker.views.references.tree.actions;

import com.welneria.framework.gui.BaseAction;
import com.zendeno.frontend.heapwalker.references.tree.outgoing.OutgoingReferencesView;
import com.zendeno.frontend.ui.heapwalker.views.references.ReferenceSelection;

import java.awt.event.ActionEvent;

/**
 * Loads all references of the selected object into the tree ({@code loadSelected}); above the
 * reference limit the user is asked how many.
 */
public class ReferenceHandler extends BaseAction {

    private final OutgoingReferencesView view;

    public ReferenceHandler(OutgoingReferencesView view) {
        this.view = view;
        putValue(NAME, "Load All References");
        putValue(SHORT_DESCRIPTION, "Load all references of the selected object");
        setEnabled(false);
    }

    /** Enabled while the selected node shows an object. */
    public void selectionChanged(ReferenceSelection selection) {
        // Only the object matters. A primitive value or a reference without an object has no
        // references to load.
        setEnabled(selection.getObject() != null);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // Acts on the view's own selected node, not on the selection last passed to
        // selectionChanged.
        view.loadSelected();
    }
}
