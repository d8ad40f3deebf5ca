package com.zendeno.frontend.heapwalker.graph;

import com.zendeno.core.model.HeapObject;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.detail.base.actions.ToolbarAction;
import com.zendeno.frontend.heapwalker.HeapWalkerView;
import com.zendeno.frontend.heapwalker.references.tree.actions.ClearGraphAction;
import com.zendeno.frontend.heapwalker.references.tree.actions.FindPathAction;
import com.zendeno.frontend.heapwalker.references.tree.actions.RemoveAllButSelectedAction;
import com.zendeno.frontend.heapwalker.references.tree.actions.RemoveItemAction;
import com.zendeno.frontend.heapwalker.references.tree.actions.RemoveUnconnectedAction;
import com.zendeno.frontend.heapwalker.references.tree.actions.ShowIncomingReferencesAction;
import com.zendeno.frontend.heapwalker.references.tree.actions.ShowOutgoingReferencesAction;
import com.zendeno.frontend.ui.heapwalker.views.references.graph.GraphView;
import com.zendeno.frontend.views.heapwalker.references.graph.panel.actions.AddObjectAction;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.JPanel;

/**
 * The heap walker's reference graph with its tool bar: the owner of the {@link ReferenceGraphView},
 * which reaches the heap walker, the window, the loading of references ({@link HeapGraphController})
 * and the actions on the selected nodes through it. The actions are done by the graph
 * ({@link ReferenceGraphView#handleAction}); "Clear Graph" empties it.
 */
public class HeapWalkerPanel extends JPanel implements GraphView {

    private final ReferenceGraphPanel setPanel;
    private final HeapGraphController controller;
    private final ShowOutgoingReferencesAction showReferencesAction = new ShowOutgoingReferencesAction();
    private final ShowIncomingReferencesAction showReferrersAction = new ShowIncomingReferencesAction();
    private final AddObjectAction expandAction = new AddObjectAction();
    private final RemoveItemAction removeItemAction = new RemoveItemAction();
    private final RemoveUnconnectedAction removeUnconnectedAction = new RemoveUnconnectedAction();
    private final RemoveAllButSelectedAction removeAllButSelectedAction = new RemoveAllButSelectedAction();
    private final FindPathAction findPathAction = new FindPathAction();
    private final ClearGraphAction clearAction = new ClearGraphAction(this);
    private final ReferenceGraphView graphView;

    public HeapWalkerPanel(ReferenceGraphPanel setPanel) {
        super(new BorderLayout());
        this.setPanel = setPanel;
        // setPanel is assigned first: the controller's constructor reaches the session controller
        // through getFrame(), which goes through the set panel.
        controller = new HeapGraphController(this);
        graphView = new ReferenceGraphView(this);

        Box toolBar = Box.createHorizontalBox();
        ActionListener handler = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The handler takes the event's source to be the action, and the graph tells the
                // actions apart by it.
                graphView.performAction((Action)e.getSource());
            }
        };
        for (ToolbarAction action : new ToolbarAction[] {showReferencesAction, showReferrersAction, expandAction,
                removeItemAction, removeUnconnectedAction, removeAllButSelectedAction, findPathAction}) {
            action.setHandler(handler);
            toolBar.add(action.createButton(false));
        }
        // The clear action is made with this panel and gets no handler, so it is not routed
        // through the graph's performAction.
        toolBar.add(clearAction.createButton(false));
        add(toolBar, BorderLayout.NORTH);
        add(graphView, BorderLayout.CENTER);
    }

    /** The heap walker whose objects the graph shows. */
    public HeapWalkerView getContext() {
        return setPanel.getWalkerView();
    }

    public FrontendWindow getFrame() {
        return getContext().getFrontend();
    }

    public HeapGraphController getController() {
        return controller;
    }

    /** What an export of the graph adds about the object set. */
    public ReferenceGraphPanel getExporter() {
        // The controller also starts and stops its progress on this panel.
        return setPanel;
    }

    public ReferenceGraphView getGraphView() {
        return graphView;
    }

    /** Adds the objects to the graph, selected. */
    public void showObjects(List<HeapObject> objects) {
        graphView.showObjects(objects);
    }

    public void clear() {
        // The graph is emptied first, then the controller's load indexes, so that no object counts
        // as loaded in an empty graph.
        graphView.clearAll();
        controller.clear();
    }

    public ShowOutgoingReferencesAction getShowReferencesAction() {
        return showReferencesAction;
    }

    public ShowIncomingReferencesAction getShowReferrersAction() {
        return showReferrersAction;
    }

    public AddObjectAction getExpandAction() {
        return expandAction;
    }

    public RemoveItemAction getRemoveItemAction() {
        return removeItemAction;
    }

    public RemoveAllButSelectedAction getRemoveAllButSelectedAction() {
        return removeAllButSelectedAction;
    }

    public FindPathAction getFindPathAction() {
        return findPathAction;
    }

    public ClearGraphAction getClearAction() {
        return clearAction;
    }
}
