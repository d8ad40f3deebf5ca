package com.zendeno.frontend.heapwalker.references.tree.outgoing;

import com.welneria.framework.gui.BaseAction;
import com.zendeno.core.heap.ReferenceEntry;
import com.zendeno.frontend.detail.base.tree.ViewLayout;
import com.zendeno.core.model.ClassDescriptor;
import com.zendeno.core.model.HeapObject;
import com.zendeno.core.model.ObjectReference;
import com.zendeno.core.model.ReferenceInfo;
import com.zendeno.frontend.heapwalker.HeapWalkerView;
import com.zendeno.frontend.heapwalker.actions.UseSelectedInstancesAction;
import com.zendeno.frontend.heapwalker.actions2.RunScriptAction;
import com.zendeno.frontend.heapwalker.actions2.ShowInGraphAction;
import com.zendeno.frontend.heapwalker.actions2.ShowToStringAction;
import com.zendeno.frontend.heapwalker.views.HeapWalkerTreeContext;
import com.zendeno.frontend.references.AbstractReferencesPanel;
import com.zendeno.frontend.references.ReferenceDirection;
import com.zendeno.frontend.ui.heapwalker.views.references.ReferenceSelection;
import com.zendeno.session.SessionEvent;
import com.zendeno.session.settings.ReferenceViewSettings;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JPopupMenu;
import javax.swing.tree.TreePath;

/**
 * A reference tree of one direction: each node is an object reached by a reference from (or to)
 * its parent's object. It makes its nodes from the references ({@link #createNode(ObjectReference,
 * HeapObject)}), keeps the "Use Selected Instances" and "Show In Graph" actions, enabled for a
 * selection, "Show toString() values" and "Run Script On Selected Instance" (for one selected
 * object), and tells the subclass when a node's children are loaded ({@link #onNodeExpanded}).
 */
public abstract class ReferenceTreeView extends ReferenceTreePanel {

    private BaseAction useSelectedAction;
    private BaseAction showInGraphAction;
    private BaseAction showToStringAction;
    private BaseAction runScriptAction;
    private ViewLayout treeLayout;

    protected ReferenceTreeView(HeapWalkerTreeContext context) {
        super(context);
    }

    /** The key of the view's settings. */
    public abstract String getViewKey();

    /** Where the stack frames of a heap dump's threads are read: the heap walker (from its thread dump view, for HPROF dumps). */
    public HeapWalkerView getStackTraces() {
        return getSession();
    }

    protected abstract ReferenceDirection getDirection();

    /** Makes the node of the object reached by the reference. */
    protected abstract ReferenceNode createNode(ObjectReference reference, HeapObject object);

    /** The name of the view's kind, as its exports name it. */
    public abstract String getTypeName();

    @Override
    protected void init() {
        // The order matters: the actions are made before the tool bar, because the layout's items
        // read them.
        super.init();
        initActions();
        initToolbar();
    }

    /** Makes the view's actions; disabled until something is selected. */
    protected void initActions() {
        useSelectedAction = new UseSelectedInstancesAction(getObjectSetPanel());
        useSelectedAction.setEnabled(false);
        showInGraphAction = new ShowInGraphAction(this);
        showInGraphAction.setEnabled(false);
        // Show toString() is never disabled here; updateSelection does not touch it.
        showToStringAction = new ShowToStringAction(this);
        runScriptAction = new RunScriptAction(this);
        runScriptAction.setEnabled(false);
    }

    /** Makes the view's tool bar items, after its actions. */
    protected void initToolbar() {
        treeLayout = createTreeLayout();
    }

    /** The items the view shows in its context menu after the references panel's. */
    protected ViewLayout createTreeLayout() {
        return new ReferenceTreeLayout(this);
    }

    @Override
    public void addMenuItems(JPopupMenu menu) {
        super.addMenuItems(menu);
        menu.addSeparator();
        // treeLayout is set in init, so building the menu before init fails on null.
        treeLayout.buildMenu(menu);
    }

    /** What the renderers ask whether object ids are shown: the references panel. */
    public AbstractReferencesPanel getSelectionListener() {
        return getReferencesPanel();
    }

    /** The field options of the view: its reference settings (null fields shown or not). */
    public ReferenceViewSettings getFieldOptions() {
        return getReferenceSettings();
    }

    public BaseAction getUseSelectedAction() {
        return useSelectedAction;
    }

    public BaseAction getShowInGraphAction() {
        return showInGraphAction;
    }

    public BaseAction getShowToStringAction() {
        return showToStringAction;
    }

    public BaseAction getRunScriptAction() {
        return runScriptAction;
    }

    /**
     * The node of a reference the tree loaded: in the outgoing direction the owner holds the
     * reference, in the incoming one the object the node shows.
     */
    @Override
    protected ReferenceNode createNode(ReferenceInfo info, HeapObject owner) {
        HeapObject object = info.getObject();
        HeapObject holder = getDirection() == ReferenceDirection.OUTGOING ? owner : object;
        ObjectReference reference = new ObjectReference(holder, info.getKind(), info.getIndex());
        reference.setTarget(object);
        return createNode(reference, object);
    }

    /** The session's settings changed: the tree is drawn again with them. */
    public void sessionChanged(SessionEvent event) {
        getTreeComponent().repaint();
    }

    /** A hidden view stops waiting for the references it asked for. */
    public void setActive(boolean active) {
        if (!active) {
            // Only deactivation cancels pending loads; activating does nothing here.
            getReferencesPanel().cancelPending();
        }
    }

    /** Selects the node and shows it. */
    public void setTarget(ReferenceNode node) {
        // The node must belong to this tree, because its path runs from its own root.
        TreePath path = new TreePath(node.getPath());
        getTreeComponent().setSelectionPath(path);
        getTreeComponent().scrollPathToVisible(path);
    }

    /** The node is no longer the one the actions act on: it is deselected. */
    public void clearTarget(ReferenceNode node) {
        getTreeComponent().removeSelectionPath(new TreePath(node.getPath()));
    }

    /** The tree shows one direction; the other direction's controls are not part of it. */
    public void setIncomingVisible(boolean visible) {
    }

    /** Whether the view's filters can be applied; the subclass enables its filter controls. */
    public void setFilterEnabled(boolean enabled) {
    }

    @Override
    protected void onChildrenLoaded(ObjectNode node) {
        // The range covers all children, from 0 to the child count.
        onNodeExpanded(node, 0, node.getChildCount());
    }

    /** The node's children are being loaded; its own reference children are added first. */
    protected void onNodeExpanded(ObjectNode node, int from, int to) {
        // The from and to range is not used here; it is there for subclasses.
        addReferenceChildren(node);
    }

    /** Adds the references of the node's object that the tree shows besides the loaded ones. */
    protected void addReferenceChildren(ObjectNode node) {
    }

    /**
     * Adds the reference below the node being loaded; a null object is a reference whose object
     * is not known yet, shown until it is.
     */
    protected void addReferenceChild(ReferenceEntry reference, HeapObject object) {
        HeapObject owner = reference.getOwner();
        // The owner must not be null. A null class descriptor gives class id 0.
        ClassDescriptor descriptor = owner.getClassDescriptor();
        addRoot(new ReferenceInfo(reference.getKind(), descriptor == null ? 0L : descriptor.getId(), owner.getId(),
                reference.getIndex(), object), owner);
    }

    @Override
    public void updateButtons() {
        super.updateButtons();
        // The code assumes the selection paths are never null, because paths.length is read
        // directly.
        TreePath[] paths = getSelectionPaths();
        List<ReferenceSelection> selection = new ArrayList<ReferenceSelection>(paths.length);
        for (TreePath path : paths) {
            Object node = path.getLastPathComponent();
            // Nodes of other kinds add nothing to the selection, but they still count in paths.
            if (node instanceof ObjectNode) {
                selection.add(new ReferenceSelection(((ObjectNode) node).getObject(), null, null));
            } else if (node instanceof ReferenceNodeRenderer) {
                selection.add(new ReferenceSelection(null, null, ((ReferenceNodeRenderer) node).getValue()));
            }
        }
        updateSelection(selection, false, paths);
    }

    /** Enables the view's actions for the selected nodes. */
    protected void updateSelection(List<ReferenceSelection> selection, boolean trigger, TreePath[] paths) {
        // trigger is not used here.
        boolean selected = !selection.isEmpty();
        useSelectedAction.setEnabled(selected);
        showInGraphAction.setEnabled(selected);
        // Running a script needs exactly one selected path ending in an ObjectNode. With two
        // objects selected it is disabled.
        runScriptAction.setEnabled(paths.length == 1 && paths[0].getLastPathComponent() instanceof ObjectNode);
    }
}
