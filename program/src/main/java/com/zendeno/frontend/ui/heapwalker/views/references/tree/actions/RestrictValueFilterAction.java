package com.zendeno.frontend.ui.heapwalker.views.references.tree.actions;

import com.welneria.framework.gui.BaseAction;
import com.zendeno.core.model.NamedReference;
import com.zendeno.core.model.ReferenceInfo;
import com.zendeno.core.session.filters.heap.FilterFactory;
import com.zendeno.frontend.heapwalker.HeapWalkerView;
import com.zendeno.frontend.heapwalker.references.tree.outgoing.ObjectNode;
import com.zendeno.frontend.heapwalker.references.tree.outgoing.OutgoingReferencesView;
import com.zendeno.frontend.heapwalker.references.tree.outgoing.ReferenceNode;
import com.zendeno.frontend.heapwalker.references.tree.outgoing.ReferenceNodeRenderer;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

/**
 * "Apply filter ... By restricting the selected value" of the outgoing reference tree: the objects
 * of the current set whose outgoing reference chain like the selected one leads to the selected
 * value (a field's value, or the selected object) become the set's filter.
 */
public class RestrictValueFilterAction extends BaseAction {

    private final OutgoingReferencesView view;

    public RestrictValueFilterAction(OutgoingReferencesView view) {
        this.view = view;
        putValue(NAME, "Restrict Selected Value");
        putValue(SHORT_DESCRIPTION, "Keep the objects of the current set whose reference chain leads to the selected value");
    }

    /** The selected tree node, null unless one node is selected. */
    static DefaultMutableTreeNode selectedNode(OutgoingReferencesView view) {
        TreePath[] paths = view.getSelectionPaths();
        // Null covers a null array, no selection and several selected paths, because none of these
        // gives a single value to restrict.
        return paths != null && paths.length == 1 ? (DefaultMutableTreeNode) paths[0].getLastPathComponent() : null;
    }

    /** The references from the set's object down to the node, as a filter names them. */
    static List<NamedReference> referenceChain(DefaultMutableTreeNode node) {
        List<NamedReference> chain = new ArrayList<>();
        // getPath runs from the root down, so the chain is ordered from the set's object to the
        // node. Nodes without a reference, such as the root, add nothing.
        for (Object element : node.getPath()) {
            if (element instanceof ReferenceNode && ((ReferenceNode) element).getReference() != null) {
                ReferenceInfo reference = ((ReferenceNode) element).getReference();
                chain.add(new NamedReference(reference.getType(),
                        reference.getHolder() != null ? reference.getHolder().getId() : null));
            }
        }
        return chain;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        DefaultMutableTreeNode node = selectedNode(view);
        if (node == null) {
            return;
        }
        Object value;
        // A renderer node's value is taken as it is. For an object node, the object's id stands
        // for the value. Any other node, or an object node without an object, does nothing.
        if (node instanceof ReferenceNodeRenderer) {
            value = ((ReferenceNodeRenderer) node).getValue();
        } else if (node instanceof ObjectNode && ((ObjectNode) node).getObject() != null) {
            value = ((ObjectNode) node).getObject().getId();
        } else {
            return;
        }
        HeapWalkerView heapWalker = view.getHeapWalker();
        // The filter is made against the current set's id, so applying it narrows that set.
        int setId = heapWalker.getCurrentSet().getObjectId();
        List<NamedReference> chain = referenceChain(node);
        // Only Boolean values get the boolean filter; every other value, an object id included,
        // goes to the element filter. The value also ends up in the description, for example "The
        // selected reference is true".
        FilterFactory filter = value instanceof Boolean
                ? FilterFactory.createBooleanFilter(setId, chain, (Boolean) value)
                : FilterFactory.createElementFilter(setId, chain, value);
        view.getObjectSetPanel().getHost().applyFilter(filter, "The selected reference is " + value);
    }
}
