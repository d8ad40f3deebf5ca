package com.zendeno.frontend.ui.heapwalker.views.references.tree.actions;

import com.welneria.framework.gui.BaseAction;
import com.zendeno.core.model.NamedReference;
import com.zendeno.core.session.filters.heap.FilterFactory;
import com.zendeno.frontend.heapwalker.HeapWalkerView;
import com.zendeno.frontend.heapwalker.references.tree.outgoing.OutgoingReferencesView;
import com.zendeno.frontend.references.filter.FilterCondition;
import com.zendeno.frontend.references.filter.FilterElementType;
import com.zendeno.frontend.references.filter.ScriptFilterPanel;
import com.zendeno.session.SessionConfigDelegate;

import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * "Apply filter ... With a code snippet" of the outgoing reference tree: the filter script dialog
 * for the selected reference; the script filter it gives becomes the set's filter.
 */
public class SnippetFilterAction extends BaseAction {

    private final OutgoingReferencesView view;
    /**
     * Kept between invocations and reused while the heap walker stays in the same frame.
     */
    private ScriptFilterPanel dialog;

    public SnippetFilterAction(OutgoingReferencesView view) {
        this.view = view;
        putValue(NAME, "Filter With Code Snippet");
        putValue(SHORT_DESCRIPTION, "Keep the objects of the current set for which the selected reference passes a filter script");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        DefaultMutableTreeNode node = RestrictValueFilterAction.selectedNode(view);
        if (node == null) {
            return;
        }
        HeapWalkerView heapWalker = view.getHeapWalker();
        // made again when the heap walker is in another frame, as the script dialogs are
        if (dialog == null || dialog.getOwnerFrame() != heapWalker.getFrame()) {
            dialog = new ScriptFilterPanel(heapWalker.getFrame(), new SessionConfigDelegate(heapWalker.getWindow()),
                    heapWalker.getWindow());
        }
        // Built with the same chain as the value restriction, so both filters address the selected
        // node the same way.
        List<NamedReference> chain = RestrictValueFilterAction.referenceChain(node);
        FilterCondition condition = new FilterCondition(chain, node, heapWalker);
        // Set on every invocation, so a reused dialog works on the current set and the current
        // node.
        dialog.setCondition(heapWalker.getCurrentSet().getObjectId(), condition);
        // A null result leaves the set's filter unchanged. Any other result must be a
        // FilterFactory, or the cast fails.
        FilterFactory filter = (FilterFactory) dialog.showForResult();
        if (filter != null) {
            view.getObjectSetPanel().getHost().applyFilter(filter, condition.describe(FilterElementType.SCRIPT));
        }
    }
}
