/*
 * Three-column outgoing reference renderer that puts the text in column 0, the icon in column 1
 * and the detail in column 2, always with full names. Before the base dispatch it sends
 * ReferenceNodeRenderer values to a ThreadNodeRenderer and FieldNodeRenderer values to an
 * IndexedValueRenderer, and every other value falls through to the base class. Its legend adds an
 * expand hint and the outgoing-reference entry ahead of the base cycle entry, and it contributes
 * nothing to the top, middle and bottom sections.
 */
package com.zendeno.frontend.heapwalker.references.tree.outgoing;

import com.zendeno.frontend.ui.detail.legend.help.HelpBuilder;
import com.zendeno.frontend.ui.detail.legend.help.HelpEntry;
import com.zendeno.frontend.heapwalker.HeapWalkerView;
import com.zendeno.frontend.ui.heapwalker.views.references.common.ReferenceLegends;

import java.awt.Component;

import javax.swing.JTree;

public class OutgoingReferenceRenderer extends AbstractReferenceRenderer {
    /**
     * Every index must stay below columnCount, because the base class sizes its column text array
     * to exactly that count.
     */
    private static final int textColumnIndex = 0;
    private static final int iconColumnIndex = 1;
    private static final int detailColumnIndex = 2;
    private static final int columnCount = 3;
    private ThreadNodeRenderer referenceRenderer;
    private IndexedValueRenderer valueRenderer;

    public OutgoingReferenceRenderer(HeapWalkerView context, SelectionListener settings) {
        super(context, settings, columnCount);
        referenceRenderer = new ThreadNodeRenderer(context);
        valueRenderer = new IndexedValueRenderer();
    }

    @Override
    protected int textColumn() {
        return textColumnIndex;
    }

    @Override
    protected int iconColumn() {
        return iconColumnIndex;
    }

    @Override
    protected int detailColumn() {
        return detailColumnIndex;
    }

    @Override
    protected boolean isCompactNames() {
        return false;
    }

    @Override
    protected Component renderCell(JTree tree, Object value,
        boolean isSelected, boolean expanded, boolean leaf, int row,
        boolean hasFocus) {
        // These two checks run before the base class dispatch, so these node types never touch the
        // column array.
        if (value instanceof ReferenceNodeRenderer)
            return referenceRenderer.getTreeCellRendererComponent(tree, value,
                    isSelected, expanded, leaf, row, hasFocus);
        else if (value instanceof FieldNodeRenderer)
            return valueRenderer.getTreeCellRendererComponent(tree, value,
                    isSelected, expanded, leaf, row, hasFocus);
        return super.renderCell(tree, value, isSelected, expanded, leaf, row,
                hasFocus);
    }

    @Override
    public void appendDescription(HelpBuilder builder) {
        ReferenceLegends.addExpandHint(builder, "When you expand the node, you can follow <b>outgoing reference chains</b> originating from this object.");
        builder.addEntry(HelpEntry.create(outgoingIcon,
                "Outgoing reference",
                "The parent node holds a reference to the object described after this icon. The reference mechanism is described in front of the icon."));
        // Calling super last puts the reference cycle entry after the outgoing entry.
        super.appendDescription(builder);
    }

    /**
     * Left empty on purpose, as are the next two overrides: this renderer adds nothing to these
     * legend sections.
     */
    @Override
    public void addTopSection(HelpBuilder builder) {
    }

    @Override
    public void addMiddleSection(HelpBuilder builder) {
    }

    @Override
    public void addBottomSection(HelpBuilder builder) {
    }
}
