package com.zendeno.frontend.common.detail.tree;

import com.welneria.framework.filter.ViewFilter;
import com.zendeno.frontend.base.DialogHost;
import com.zendeno.frontend.detail.FilterProvider;
import com.zendeno.frontend.detail.FilterSectionPanel;

import java.awt.BorderLayout;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.JTree;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreeModel;

/**
 * A view of its group that shows a tree of recorded execution sites (the JavaScript XHR calls ...):
 * the tree of {@link #createTreeModel()} drawn by {@link #createCellRenderer()} in a scroll pane,
 * which the subclass may wrap ({@link #wrapScrollPane}). The view wants the data of a kind while
 * {@link #isActiveFor} says so; a change of the recording ("record") shows it again.
 */
@SuppressWarnings("serial")
public abstract class AbstractExecutionSiteViewBase<F extends DialogHost> extends FilterProvider<F>
        implements PropertyChangeListener {

    /**
     * Set by createComponents while initFields runs; null until then.
     */
    private JTree tree;
    /**
     * Holds what wrapScrollPane returned, which may be the scroll pane or a component around it.
     */
    private JComponent treeComponent;

    public AbstractExecutionSiteViewBase(FilterSectionPanel<F> container) {
        super(container);
    }

    /** The group of views the view belongs to. */
    public FilterSectionPanel getContainer() {
        return getSectionPanel();
    }

    protected abstract TreeModel createTreeModel();

    protected abstract TreeCellRenderer createCellRenderer();

    /** The filter of the tree's nodes, null for none. */
    public ViewFilter getViewFilter() {
        return null;
    }

    /** Whether the tree can be searched by typing. */
    protected boolean isFilterable() {
        return true;
    }

    /** The label of the view's option selector, null where it has none. */
    protected String getOptionLabel() {
        return null;
    }

    /** The component the tree's scroll pane is shown in. */
    protected JComponent wrapScrollPane(JScrollPane scrollPane) {
        return scrollPane;
    }

    /** The view's title as it is shown now. */
    protected String getTitleText() {
        return getTitle();
    }

    // ---- building ----

    @Override
    protected boolean hasDetailPanel() {
        return false;
    }

    @Override
    protected void initFields() {
        // The superclass's fields come first, then the tree, whose model and renderer come from
        // the subclass's factory methods.
        super.initFields();
        createComponents();
    }

    /** Makes the tree. */
    protected void createComponents() {
        tree = new JTree(createTreeModel());
        // The root is hidden, but root handles are shown, so the top-level nodes can still be
        // expanded.
        tree.setRootVisible(false);
        tree.setShowsRootHandles(true);
        tree.setCellRenderer(createCellRenderer());
        if (isFilterable()) {
            // The searchable is not stored; making it attaches it to the tree.
            new com.jidesoft.swing.TreeSearchable(tree);
        }
        JScrollPane scrollPane = new JScrollPane(tree);
        scrollPane.setBorder(null);
        // layoutComponents adds this component, not the bare scroll pane.
        treeComponent = wrapScrollPane(scrollPane);
    }

    @Override
    protected void buildLayout() {
        super.buildLayout();
        layoutComponents();
    }

    /** Puts the tree into the content panel. */
    protected void layoutComponents() {
        // Needs treeComponent, so it only works after initFields has run.
        getContentPanel().add(treeComponent, BorderLayout.CENTER);
    }

    @Override
    protected void registerListeners() {
        super.registerListeners();
        addListeners();
    }

    public JTree getTree() {
        // The tree is null until the view is built, so the build is ensured before the field is
        // read.
        ensureBuilt();
        return tree;
    }

    @Override
    public JComponent getMainComponent() {
        // The main component is always the tree itself, never the wrapper around its scroll pane.
        return getTree();
    }

    public String getActiveCard() {
        return getCurrentCard();
    }

    // ---- state ----

    /** Whether the view wants the data of the kind now: while it is shown. */
    public boolean isActiveFor(String type) {
        // The base ignores the kind and goes only by whether the view is showing.
        return isShowing();
    }

    @Override
    public boolean isVisibleFor(String eventName) {
        // Goes through isActiveFor, so a subclass that overrides isActiveFor changes both answers.
        return isActiveFor(eventName);
    }

    /** Forgets the shown data. */
    public void clearData() {
    }

    /** Back to the start: the data is gone. */
    public void resetState() {
        clearData();
    }

    @Override
    public void propertyChange(PropertyChangeEvent evt) {
        // Only a change of "record" updates the header; other properties are ignored.
        if ("record".equals(evt.getPropertyName())) {
            updateHeader();
        }
    }
}
