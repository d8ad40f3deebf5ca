package com.zendeno.frontend.heapwalker.graph;

import com.zendeno.core.model.HeapObject;
import com.zendeno.frontend.detail.FilterProvider;
import com.zendeno.frontend.detail.InfoRow;
import com.zendeno.frontend.heap.actions.ObjectSetAction;
import com.zendeno.frontend.objectset.HeapWalkerHost;
import com.zendeno.frontend.objectset.ObjectSetPanel;

import com.welneria.framework.gui.options.DefaultOptionModel;
import com.welneria.framework.gui.options.OptionModel;

import java.io.File;
import java.io.PrintWriter;
import java.util.List;

import javax.swing.Action;
import javax.swing.JPanel;

/**
 * The walker panel's "graph" view of an object set: the reference graph ({@link HeapWalkerPanel}),
 * whose exports describe the set and its selection steps as the set's other views do.
 */
public class ReferenceGraphPanel extends ObjectSetPanel {

    /**
     * Identifies this view among the walker panel's set views.
     */
    private static final String VIEW_ID = "zendeno.views.heapwalker.graph";

    private HeapWalkerPanel graphPanel;

    public ReferenceGraphPanel(HeapWalkerHost host) {
        super(host, true);
    }

    public HeapWalkerPanel getGraphPanel() {
        return graphPanel;
    }

    public String getViewId() {
        return VIEW_ID;
    }

    public String getTitle() {
        return "Graph";
    }

    protected void createComponents() {
        // Made before super.createComponents(), which asks for the content panel.
        graphPanel = new HeapWalkerPanel(this);
        super.createComponents();
        // The graph's objects are worked on in the graph; there is no use action.
        getUseButton().setVisible(false);
        getUseMenuButton().setVisible(false);
    }

    protected JPanel createContentPanel() {
        return graphPanel;
    }

    /** Objects chosen in the graph are shown in the view of a new set that is shown first. */
    protected ObjectSetAction getDefaultAction() {
        return getHeapWalker().getDefaultAction();
    }

    protected Action getApplyAction() {
        return null;
    }

    /** The graph has no choice of objects or sizes of its own: its selectors are empty. */
    protected OptionModel createObjectsModel() {
        // Empty models rather than null, so the selectors have a model to show.
        return new DefaultOptionModel();
    }

    protected OptionModel createSizesModel() {
        return new DefaultOptionModel();
    }

    public FilterProvider getFilterProvider() {
        return null;
    }

    /** The rows of the set and its steps in an export of the graph. */
    public void exportItems(List items) {
        // Unchecked cast: the list must hold only InfoRow items.
        addInfoRows((List<InfoRow>)items);
    }

    /** The selection steps below an HTML export of the graph. */
    public void writeExport(PrintWriter out, File folder) {
        printHtml(out, folder);
    }

    /** The text added to an object's node when the graph shows ids: the object's id. */
    public String formatExtra(HeapObject object) {
        // Formatted by the walker view, so ids in the graph look the same as in the set's other
        // views.
        return getWalkerView().formatObjectIdBracketed(object);
    }
}
