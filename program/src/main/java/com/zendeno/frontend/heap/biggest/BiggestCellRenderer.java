package com.zendeno.frontend.heap.biggest;

import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.heapwalker.references.tree.outgoing.OutgoingReferenceRenderer;

/**
 * The renderer of the biggest objects' tree: its object nodes are outgoing reference nodes, drawn
 * as the outgoing reference tree draws them, with the object ids as the view's panel shows them.
 */
public class BiggestCellRenderer extends OutgoingReferenceRenderer {

    /** The heap walker of the window is the factory's. */
    public BiggestCellRenderer(FrontendWindow window, BiggestNodeFactory factory) {
        // The factory gives both the application and the references panel the renderer reads
        // object ids from.
        super(factory.getApplication(), factory);
    }
}
