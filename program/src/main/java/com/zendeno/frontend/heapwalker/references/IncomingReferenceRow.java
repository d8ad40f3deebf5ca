/*
 * Supplies the two icons for incoming reference rows: the default one, and the one for rows that
 * match an ancestor on their path and are not expanded further.
 */
package com.zendeno.frontend.heapwalker.references;

import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.table.SortableTableModel;

import javax.swing.Icon;

public class IncomingReferenceRow extends ReferenceRow {
    private static final Icon equivalentAncestorIcon = FrontendUi.loadImage("incoming_equivalent_ancestor_16.png");
    private static final Icon defaultIcon = FrontendUi.loadImage("incoming_default_16.png");

    public IncomingReferenceRow(Object node, SortableTableModel model) {
        super(node, model);
    }

    protected Icon getDefaultIcon() {
        return defaultIcon;
    }

    protected Icon getAncestorIcon() {
        return equivalentAncestorIcon;
    }
}
