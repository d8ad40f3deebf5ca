/*
 * Outgoing-reference tree view: it creates OutgoingReferenceNode nodes and an
 * OutgoingReferenceRenderer, adds a filter popup button backed by the restrict and snippet filter
 * actions, and enables those actions according to the selection. When a node expands, its
 * primitive instance field values, primitive static field values or array elements are appended as
 * extra children. With field expansion on, the reference fields of class instances also become
 * reference children. expandFlag remembers the field-expansion setting, so a toggle seen at a
 * session change rebuilds the root's object nodes.
 */
package com.zendeno.frontend.heapwalker.references.tree.outgoing;

import com.welneria.framework.gui.ButtonStyles;
import com.welneria.framework.gui.PopupMenuButton;
import com.welneria.framework.gui.StyledPopupMenu;
import com.zendeno.frontend.references.ReferenceDirection;
import com.zendeno.core.model.FieldInfo;
import com.zendeno.core.heap.FieldReference;
import com.zendeno.core.model.HeapObject;
import com.zendeno.core.model.ArrayType;
import com.zendeno.core.model.ObjectReference;
import com.zendeno.core.model.ReferenceKind;
import com.zendeno.frontend.detail.base.tree.ViewLayout;
import com.zendeno.frontend.heapwalker.views.HeapWalkerTreeContext;
import com.zendeno.frontend.references.AbstractReferencesPanel;
import com.zendeno.frontend.ui.heapwalker.views.references.ReferenceSelection;
import com.zendeno.frontend.ui.heapwalker.views.references.tree.actions.CycleHandler;
import com.zendeno.frontend.ui.heapwalker.views.references.tree.actions.ReferenceHandler;
import com.zendeno.frontend.ui.heapwalker.views.references.tree.actions.RestrictValueFilterAction;
import com.zendeno.frontend.ui.heapwalker.views.references.tree.actions.SnippetFilterAction;
import com.zendeno.session.SessionEvent;

import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.Box;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.SwingConstants;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

public class OutgoingReferencesView extends ReferenceTreeView {
    /**
     * Public key that identifies this view through getViewKey.
     */
    public static final String treeOutgoingKey =
        "zendeno.views.heapwalker.references.treeOutgoing";
    private static final String outgoingName = "outgoing";
    private ReferenceHandler referenceHandler;
    private CycleHandler cycleHandler;
    private RestrictValueFilterAction restrictAction;
    private SnippetFilterAction snippetAction;
    private PopupMenuButton filterButton;
    /**
     * Field-expansion setting last recorded at a node expansion or a session change; it starts as
     * false.
     */
    private boolean expandFlag;

    public OutgoingReferencesView(HeapWalkerTreeContext context) {
        super(context);
    }

    @Override
    public String getViewKey() {
        return treeOutgoingKey;
    }

    public ReferenceHandler getReferenceHandler() {
        return referenceHandler;
    }

    public CycleHandler getCycleHandler() {
        return cycleHandler;
    }

    public RestrictValueFilterAction getRestrictAction() {
        return restrictAction;
    }

    public SnippetFilterAction getSnippetAction() {
        return snippetAction;
    }

    @Override
    protected ReferenceDirection getDirection() {
        return ReferenceDirection.OUTGOING;
    }

    protected OutgoingTreeContent createTreeContent() {
        return new OutgoingTreeContent(this);
    }

    @Override
    protected ReferenceNode createNode(ObjectReference reference, HeapObject child) {
        return new OutgoingReferenceNode(child, reference, getObjectSetPanel());
    }

    @Override
    public String getTypeName() {
        return outgoingName;
    }

    @Override
    public TreeCellRenderer createCellRenderer() {
        return new OutgoingReferenceRenderer(getHeapWalker(), getSelectionListener());
    }

    @Override
    public void sessionChanged(SessionEvent evt) {
        // Example: the flag is false and the user turns expansion on, so the nodes are rebuilt and
        // the flag becomes true; later events with the same setting rebuild nothing.
        boolean expand = getFieldOptions().isExpandingFields();
        if (expandFlag != expand) {
            // The rebuild happens before the flag is updated and before super handles the event.
            refreshExpandedNodes();
            expandFlag = expand;
        }
        super.sessionChanged(evt);
    }

    private void refreshExpandedNodes() {
        // Only the root's direct children are visited; deeper nodes are dropped together with
        // their parent's children.
        Enumeration children = ((DefaultMutableTreeNode) getTreeModel().getRoot()).children();
        while (children.hasMoreElements()) {
            Object o = children.nextElement();
            if (o instanceof ObjectNode) {
                ObjectNode node = (ObjectNode) o;
                // Collapsing before the children are removed keeps the tree from holding expanded
                // paths into the discarded subtree.
                getTree().collapsePath(new TreePath(node.getPath()));
                node.removeAllChildren();
                // Re-initializes the node from its own object, so its new children follow the
                // current field-expansion setting.
                node.initialize(node.getObject());
                getTreeModel().nodeStructureChanged(node);
            }
        }
    }

    @Override
    protected void initActions() {
        super.initActions();
        restrictAction = new RestrictValueFilterAction(this);
        // Both filter actions start disabled and only updateSelection enables them.
        restrictAction.setEnabled(false);
        snippetAction = new SnippetFilterAction(this);
        snippetAction.setEnabled(false);
        referenceHandler = new ReferenceHandler(this);
        cycleHandler = new CycleHandler(this);
    }

    @Override
    protected void initToolbar() {
        super.initToolbar();
        // The filter menu wraps whatever restrictAction and snippetAction hold at this point.
        // setActive, addToolbarItems and setFilterEnabled dereference filterButton, so they depend
        // on this method having run.
        filterButton = new PopupMenuButton("Apply filter ...", PopupMenuButton.DEFAULT_STYLE,
                createFilterMenu());
        ButtonStyles.applyToolbarStyle((AbstractButton) filterButton);
        filterButton.setHorizontalTextPosition(SwingConstants.LEFT);
    }

    private JPopupMenu createFilterMenu() {
        JPopupMenu popup = new StyledPopupMenu();
        JMenuItem item = new JMenuItem(restrictAction);
        item.setText("By restricting the selected value");
        // The icons are cleared and the actions' names replaced, so the menu shows only these two
        // texts.
        item.setIcon(null);
        popup.add(item);
        item = new JMenuItem(snippetAction);
        item.setText("With a code snippet");
        item.setIcon(null);
        popup.add(item);
        return popup;
    }

    @Override
    protected ViewLayout createTreeLayout() {
        return new OutgoingTreeLayout(this);
    }

    @Override
    public void setActive(boolean active) {
        super.setActive(active);
        filterButton.setVisible(active);
    }

    @Override
    public void addToolbarItems(Box bar) {
        bar.add(filterButton);
        super.addToolbarItems(bar);
    }

    @Override
    public void setFilterEnabled(boolean enabled) {
        super.setFilterEnabled(enabled);
        filterButton.setEnabled(enabled);
    }

    @Override
    protected void onNodeExpanded(ObjectNode node, int from, int to) {
        // Recording the setting here stops the next session change from rebuilding nodes that were
        // just built with the same setting.
        expandFlag = getFieldOptions().isExpandingFields();
        // Field value children are added before the base expansion handling runs.
        addFieldChildren(node);
        super.onNodeExpanded(node, from, to);
    }

    @Override
    protected void addReferenceChildren(ObjectNode node) {
        super.addReferenceChildren(node);
        if (getFieldOptions().isExpandingFields()) {
            HeapObject child = node.getObject();
            if (child != null) {
                // Only class instances get field references, one for each reference-typed instance
                // field. The index i counts every field in the list, so for the fields [int a,
                // Object b] one FieldReference is made with index 1.
                if (child.getKind() == ArrayType.INSTANCE_OF_CLASS) {
                    ArrayList fields = child.getClassInfo().getInstanceFields();
                    for (int i = 0; i < fields.size(); i++) {
                        FieldInfo field = (FieldInfo) fields.get(i);
                        if (field.isReference())
                            addReferenceChild(new FieldReference(child, child.getHandle(),
                                    i), null);
                    }
                }
            }
        }
    }

    // adds field values and array elements of the node's object as child nodes
    private void addFieldChildren(ObjectNode node) {
        HeapObject child = node.getObject();
        if (child != null) {
            if (child.getKind() == ArrayType.INSTANCE_OF_CLASS) {
                ArrayList fields = child.getClassInfo().getInstanceFields();
                if (fields != null) {
                    // The object is looked up again by id; when the store has no match, no
                    // children are added.
                    HeapObject original = resolveObject(child);
                    if (original != null) {
                        ArrayList values = original
                                .getValues();
                        // values is indexed in parallel with fields, so it needs at least as many
                        // entries as there are fields.
                        for (int i = 0; i < fields.size(); i++) {
                            FieldInfo field = (FieldInfo) fields
                                    .get(i);
                            // Only primitive fields become value nodes here; reference fields are
                            // handled by addReferenceChildren.
                            if (!field.isReference())
                                node.addChild(new ReferenceNodeRenderer(field, i, values.get(i), original,
                                        ReferenceKind.INSTANCE_FIELD));
                        }
                    }
                }
            } else if (child.getKind() == ArrayType.CONCRETE_CLASS) {
                ArrayList fields = child.getClassInfo().getStaticFields();
                if (fields != null) {
                    HeapObject original = resolveObject(child);
                    if (original != null) {
                        ArrayList values = original
                                .getValues();
                        for (int i = 0; i < fields.size(); i++) {
                            FieldInfo field = (FieldInfo) fields
                                    .get(i);
                            if (!field.isReference())
                                node.addChild(new ReferenceNodeRenderer(field, i, values.get(i), original,
                                        ReferenceKind.STATIC_FIELD));
                        }
                    }
                }
            } else if (child.getKind().isLeaf()) {
                HeapObject original = resolveObject(child);
                if (original != null) {
                    ArrayList array = original
                            .getValues();
                    for (int i = 0; i < array.size(); i++) {
                        Object value = array.get(i);
                        if (value instanceof String)
                            node.addChild(new CutoffNodeBase(
                                    (String) value));
                        else
                            node.addChild(new FieldNodeRenderer(i, value));
                    }
                }
            }
        }
    }

    private HeapObject resolveObject(HeapObject child) {
        // Looks the object up by id in the session's object store; the caller handles a null
        // result.
        return getHeapWalkerView().getSession().getObjectStore().findObject(child.getId());
    }

    @Override
    protected void updateSelection(List<ReferenceSelection> selection, boolean trigger,
        TreePath paths[]) {
        super.updateSelection(selection, trigger, paths);
        // Example: a selected primitive value enables restrict only and disables use-selected and
        // show-in-graph, while a selected object or reference enables both filters. An empty or
        // multiple selection disables both filters and leaves the handlers and other actions as
        // the base class set them.
        if (selection.size() == 1) {
            ReferenceSelection nodeData = selection.get(0);
            boolean actionsAllowed1 = nodeData.getFieldValue() != null;
            boolean actionsAllowed2 = nodeData.getObject() != null
                    || nodeData.getReference() != null;
            restrictAction.setEnabled(actionsAllowed1
                    || actionsAllowed2);
            // Snippet filtering needs an object or a reference and no field value.
            snippetAction.setEnabled(!actionsAllowed1 && actionsAllowed2);
            referenceHandler.selectionChanged(nodeData);
            cycleHandler.selectionChanged(nodeData);
            getUseSelectedAction().setEnabled(!actionsAllowed1);
            getShowInGraphAction().setEnabled(!actionsAllowed1);
        } else {
            restrictAction.setEnabled(false);
            snippetAction.setEnabled(false);
        }
    }

    public void selectFirstRow() {
        // Selects row 0 and then fires the show action directly, with this view as source, id 0
        // and a null command.
        getTreeComponent().setSelectionRow(0);
        getSelectionListener().getShowAction().actionPerformed(new ActionEvent(this, 0,
                null));
    }

    @Override
    protected ReferenceController createController() {
        // Each call creates a new OutgoingTreeContent, so this method and
        // createReferenceController return separate instances.
        return createTreeContent();
    }

    @Override
    protected AbstractReferencesPanel createReferenceController() {
        return createTreeContent();
    }
}
