package com.zendeno.frontend.views.mbeans.browser.tree;

import com.zendeno.core.session.mbean.MBeanAttributesData;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.detail.FilterSection;
import com.zendeno.frontend.views.mbean.tree.GroupNode;
import com.zendeno.frontend.views.mbean.tree.MBeanTree;
import com.zendeno.frontend.views.mbean.tree.MBeanTreeNode;
import com.zendeno.frontend.views.mbean.tree.ObjectNameNode;
import com.zendeno.frontend.views.mbean.tree.RootNode;
import com.zendeno.frontend.views.mbeans.MBeanBrowserPanel;
import com.zendeno.frontend.views.mbeans.browser.MBeanBrowserModel;
import com.zendeno.mbean.MBeanNodeFactory;
import com.zendeno.mbean.MBeanPaths;
import com.zendeno.mbean.MBeanTreeBuilder;
import com.zendeno.mbean.TreeNodeModel;

import java.awt.BorderLayout;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JScrollPane;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

/**
 * The MBean tree of a browser: the session's MBeans by domain and key properties. A selected MBean
 * is asked for through the browser; in picker mode its attributes come in as value nodes below it
 * (composite values with their items), and a selected numeric value is a valid selection
 * ({@link #setSelectionValid}). A double click or Enter on a node is handed to
 * {@link #onNodeActivated()} first.
 */
@SuppressWarnings("serial")
public class MBeanTreePanel extends FilterSection<FrontendWindow> implements MBeanNodeFactory, MBeanPaths.PathSource {
    private final MBeanBrowserPanel browserPanel;
    private MBeanTree tree;
    private JScrollPane scrollPane;
    private boolean rebuilding;
    private boolean selectionValid;

    public MBeanTreePanel(MBeanBrowserPanel browserPanel) {
        // The browser's context must be a section panel, since getSectionPanel casts it.
        super(browserPanel.getSectionPanel());
        this.browserPanel = browserPanel;
    }

    public MBeanBrowserPanel getBrowserPanel() {
        return browserPanel;
    }

    /** Whether the tree picks an attribute value (and shows the attributes) rather than only MBeans. */
    public boolean isPickerMode() {
        // Outside picker mode, addAttributes adds nothing and a selected MBean is the valid
        // selection.
        return false;
    }

    @Override
    protected void initComponents() {
        super.initComponents();
        tree = new MBeanTree();
        scrollPane = new JScrollPane(tree);
        getContentPanel().setLayout(new BorderLayout());
        getContentPanel().add(scrollPane, BorderLayout.CENTER);
    }

    public JScrollPane getScrollPane() {
        // tree and scrollPane stay null until initComponents has run, hence ensureBuilt here and
        // in rebuild.
        ensureBuilt();
        return scrollPane;
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        tree.addTreeSelectionListener(e -> {
            // Selection events raised during rebuild or showAttributes are ignored; rebuild calls
            // selectionChanged once at its end.
            if (!rebuilding) {
                selectionChanged();
            }
        });
        tree.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // Only a double click on a row counts; a double click on empty space does nothing.
                if (e.getClickCount() == 2 && tree.getPathForLocation(e.getX(), e.getY()) != null) {
                    onNodeActivated();
                }
            }
        });
        tree.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                // Enter is consumed only when it was handled, so other key handling still sees an
                // unhandled Enter.
                if (e.getKeyCode() == KeyEvent.VK_ENTER && onNodeActivated()) {
                    e.consume();
                }
            }
        });
    }

    /** A node was double clicked or Enter pressed on it; true if that was handled. */
    protected boolean onNodeActivated() {
        return false;
    }

    /** The selected node, null for none. */
    public MBeanTreeNode getSelectedNode() {
        TreePath path = tree == null ? null : tree.getSelectionPath();
        return path != null && path.getLastPathComponent() instanceof MBeanTreeNode ? (MBeanTreeNode) path.getLastPathComponent() : null;
    }

    /** The MBean of the selected node (or of the value selected below it), null for none. */
    public ObjectNameNode getSelectedMBean() {
        // The walk goes up from a selected value to the MBean it belongs to.
        for (TreeNode node = getSelectedNode(); node != null; node = node.getParent()) {
            if (node instanceof ObjectNameNode) {
                return (ObjectNameNode) node;
            }
        }
        return null;
    }

    /** Whether the selection is what the tree picks: a numeric value in picker mode, an MBean otherwise. */
    public boolean hasValidSelection() {
        return selectionValid;
    }

    protected void setSelectionValid(boolean valid) {
        selectionValid = valid;
    }

    private void selectionChanged() {
        MBeanTreeNode node = getSelectedNode();
        if (node instanceof ObjectNameNode) {
            browserPanel.requestAttributes(((ObjectNameNode) node).getObjectName());
        } else if (!(node instanceof ValueNode)) {
            browserPanel.selectionCleared();
        }
        // In picker mode, only a numeric value is valid; otherwise only an MBean is.
        setSelectionValid(isPickerMode() ? node instanceof ValueNode && ((ValueNode) node).isNumeric() : node instanceof ObjectNameNode);
    }

    /**
     * Builds the tree of the model's MBeans again, keeping the selection: the selected MBean, and a
     * selected value below it where the model still has the MBean's attributes.
     */
    public void rebuild(MBeanBrowserModel model) {
        ensureBuilt();
        // The selection is read before setModel replaces every node.
        ObjectNameNode selected = getSelectedMBean();
        MBeanTreeNode selectedNode = getSelectedNode();
        // A selected value is remembered by its path of element names, so it can be found among
        // the new nodes.
        String valuePath = selectedNode instanceof ValueNode ? MBeanPaths.getValuePath(selectedNode, this) : null;
        rebuilding = true;
        try {
            RootNode root = MBeanTreeBuilder.build(model.getObjectNames(), this, "", null);
            tree.setModel(new DefaultTreeModel(root));
            // The MBean is looked up by object name, since the new tree has new nodes. If the
            // MBean is gone, nothing is selected.
            ObjectNameNode node = selected == null ? null : find(root, selected.getObjectName());
            if (node != null) {
                TreePath path = new TreePath(node.getPath());
                // Values are added back only if the model still holds this MBean's attributes;
                // otherwise just the MBean is selected.
                if (addAttributes(node, model)) {
                    tree.expandPath(path);
                    // If the selected value is no longer among the attributes, the selection falls
                    // back to the MBean.
                    ValueNode value = valuePath == null ? null : findValue(node, valuePath);
                    if (value != null) {
                        path = new TreePath(value.getPath());
                    }
                }
                tree.setSelectionPath(path);
            }
        } finally {
            // The flag is reset even if building fails, so later selections are not ignored.
            rebuilding = false;
        }
        // This is called once for the final selection. The attribute request it may make is
        // skipped by requestAttributes when the model already has them.
        selectionChanged();
    }

    /** Shows the attributes of the model's requested MBean below its node (in picker mode). */
    public void showAttributes(MBeanBrowserModel model) {
        // The node is found by the requested name; an MBean no longer in the tree gets nothing.
        ObjectNameNode node = find((TreeNode) tree.getModel().getRoot(), model.getRequestedObjectName());
        if (node == null) {
            return;
        }
        rebuilding = true;
        try {
            // nodeStructureChanged tells the tree model about the new children, which it would not
            // show otherwise.
            if (addAttributes(node, model)) {
                ((DefaultTreeModel) tree.getModel()).nodeStructureChanged(node);
                tree.expandPath(new TreePath(node.getPath()));
            }
        } finally {
            rebuilding = false;
        }
    }

    /** Puts the model's attributes below the MBean's node if they are its (in picker mode). */
    private boolean addAttributes(ObjectNameNode node, MBeanBrowserModel model) {
        MBeanAttributesData data = model.getAttributes();
        // Values are added only in picker mode, and only when the attributes belong to this node's
        // MBean.
        if (!isPickerMode() || data == null || data.getAttributeValues() == null
                || !node.getObjectName().equals(model.getRequestedObjectName())) {
            return false;
        }
        // Old values are removed first, so a repeated answer does not add them twice.
        node.removeAllChildren();
        // An ObjectNameNode is made as a leaf, so it must allow children before values are added.
        node.setAllowsChildren(true);
        // The attributes are sorted by name.
        Map<String, Object> values = new TreeMap<String, Object>(data.getAttributeValues());
        for (Map.Entry<String, Object> entry : values.entrySet()) {
            node.add(new ValueNode(entry.getKey(), entry.getValue()));
        }
        return true;
    }

    private static ValueNode findValue(TreeNode parent, String valuePath) {
        TreeNode node = parent;
        // Each element picks a child value by getElement, one level per element. The first element
        // that matches no child ends the search with null.
        for (String element : valuePath.split(String.valueOf(MBeanPaths.SEPARATOR))) {
            TreeNode next = null;
            for (int i = 0; i < node.getChildCount() && next == null; i++) {
                TreeNode child = node.getChildAt(i);
                if (child instanceof ValueNode && ((ValueNode) child).getElement().equals(element)) {
                    next = child;
                }
            }
            if (next == null) {
                return null;
            }
            node = next;
        }
        return node instanceof ValueNode ? (ValueNode) node : null;
    }

    private static ObjectNameNode find(TreeNode parent, String objectName) {
        // The whole tree is searched depth first, and the first MBean with the name wins.
        if (parent instanceof ObjectNameNode && ((ObjectNameNode) parent).getObjectName().equals(objectName)) {
            return (ObjectNameNode) parent;
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            ObjectNameNode found = find(parent.getChildAt(i), objectName);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    // ---- the tree's nodes ----

    @Override
    public TreeNodeModel createRootView() {
        return new RootNode();
    }

    @Override
    public TreeNodeModel createNodeFor(String path) {
        return new GroupNode(path);
    }

    @Override
    public TreeNodeModel createNode(String path, String lastElement) {
        // The path becomes the object name and the last element the tag.
        return new ObjectNameNode(path, lastElement);
    }

    @Override
    public String formatLabel(String tag, String label) {
        // For example, tag "x" and label "Type" give "Type [x]"; without a tag, the label stays as
        // it is.
        return tag == null ? label : label + " [" + tag + "]";
    }

    @Override
    public String getPathElement(TreeNode node) {
        // Only value nodes are elements of a value path; other nodes give null.
        return node instanceof ValueNode ? ((ValueNode) node).getElement() : null;
    }
}
