package com.zendeno.frontend.ui.detail.view;

import com.welneria.framework.gui.tree.BaseTreeNode;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/**
 * A tree map of a tree's nodes: the children of the current root fill the panel, each with a share
 * of the room by its weight (the nodes below it, itself included), their children nested within
 * them, sides alternating with the depth. The panel's tree holds the model and the selection; a
 * click selects a node, a double click zooms to it. The heading of a node is its text.
 */
public class TreeMapPanel extends JPanel {

    /**
     * Heading height in pixels. A heading is drawn only in nodes taller than 28 pixels.
     */
    private static final int HEADING = 14;
    /**
     * Children are laid out for depths 0 to 8, so at most nine levels below the root are drawn.
     */
    private static final int MAX_DEPTH = 8;

    private final JTree tree;
    private BaseTreeNode root;
    private boolean headingVisible = true;
    /**
     * Insertion order is paint order, with every parent before its children. nodeAt relies on this
     * to find the innermost node.
     */
    private final Map<BaseTreeNode, Rectangle> bounds = new LinkedHashMap<BaseTreeNode, Rectangle>();

    public TreeMapPanel(TreeModel model) {
        tree = new JTree(model);
        tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
        setBackground(Color.WHITE);
        addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                BaseTreeNode node = nodeAt(e.getX(), e.getY());
                if (node == null) {
                    return;
                }
                // The first click of a double click has already selected the node. The second
                // zooms to it and selects it again.
                if (e.getClickCount() > 1) {
                    setRoot(node);
                }
                tree.setSelectionPath(new TreePath(node.getPath()));
            }
        });
    }

    /** The tree whose model the map shows and whose selection it keeps. */
    public JTree getTree() {
        return tree;
    }

    /** The node whose children fill the map. */
    public void setRoot(BaseTreeNode root) {
        this.root = root;
        rebuild();
    }

    public BaseTreeNode getCurrentRoot() {
        return root;
    }

    /** The node the map is zoomed to, as a path of the tree. */
    public TreePath getZoom() {
        return root == null ? null : new TreePath(root.getPath());
    }

    public void setZoom(TreePath zoom) {
        setRoot((BaseTreeNode) zoom.getLastPathComponent());
    }

    public boolean isHeadingVisible() {
        return headingVisible;
    }

    public void setHeadingVisible(boolean headingVisible) {
        this.headingVisible = headingVisible;
        rebuild();
    }

    /** The selected node, null for none. */
    public BaseTreeNode getSelectedNode() {
        TreePath path = tree.getSelectionPath();
        return path == null ? null : (BaseTreeNode) path.getLastPathComponent();
    }

    /** The selection, which the status bar shows. */
    public TreeSelectionModel getStatusModel() {
        return tree.getSelectionModel();
    }

    /** Lays the map out again for its root's present children. */
    public void rebuild() {
        // The layout is worked out in paintComponent, so bounds and nodeAt change only after the
        // next paint.
        revalidate();
        repaint();
    }

    /** Draws the map again for the present selection. */
    public void updateLayout() {
        repaint();
    }

    /** The innermost node drawn at the point. */
    public BaseTreeNode nodeAt(int x, int y) {
        BaseTreeNode found = null;
        // The last containing entry wins, which is the deepest node at the point.
        for (Map.Entry<BaseTreeNode, Rectangle> entry : bounds.entrySet()) {
            if (entry.getValue().contains(x, y)) {
                found = entry.getKey();
            }
        }
        return found;
    }

    /** The share of a node: itself and the nodes below it. */
    protected long getWeight(BaseTreeNode node) {
        // A node counts itself, so a leaf weighs 1, and a node with two leaf children weighs 3.
        // The weight is recounted recursively on every paint.
        long weight = 1;
        for (int i = 0; i < node.getChildCount(); i++) {
            weight += getWeight((BaseTreeNode) node.getChildAt(i));
        }
        return weight;
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        // Bounds are refilled on each paint, so clicks resolve against the layout last drawn.
        bounds.clear();
        if (root != null) {
            // Width and height are one less because drawRect covers one pixel beyond the
            // rectangle's width and height.
            layoutChildren(g, root, new Rectangle(0, 0, getWidth() - 1, getHeight() - 1), 0);
        }
    }

    private void layoutChildren(Graphics g, BaseTreeNode node, Rectangle area, int depth) {
        int count = node.getChildCount();
        // The inset in paintNode can shrink an area below 2 or to a negative size; such areas are
        // skipped.
        if (count == 0 || depth > MAX_DEPTH || area.width < 2 || area.height < 2) {
            return;
        }
        // Every child weighs at least 1, so total is positive.
        long total = 0;
        for (int i = 0; i < count; i++) {
            total += getWeight((BaseTreeNode) node.getChildAt(i));
        }
        // Even depths split the width and odd depths split the height.
        boolean horizontal = depth % 2 == 0;
        int length = horizontal ? area.width : area.height;
        int offset = 0;
        long done = 0;
        for (int i = 0; i < count; i++) {
            BaseTreeNode child = (BaseTreeNode) node.getChildAt(i);
            done += getWeight(child);
            // Ends come from the running weight, so rounding does not add up and the last child
            // ends at length; e.g. length 100 with weights 1, 1, 1 gives ends 33, 66 and 100. The
            // product is long.
            int end = (int) (length * done / total);
            Rectangle r = horizontal ? new Rectangle(area.x + offset, area.y, end - offset, area.height)
                    : new Rectangle(area.x, area.y + offset, area.width, end - offset);
            offset = end;
            paintNode(g, child, r, depth);
        }
    }

    private void paintNode(Graphics g, BaseTreeNode node, Rectangle r, int depth) {
        bounds.put(node, r);
        // Identity comparison with the tree's selected node.
        boolean selected = node == getSelectedNode();
        // The blue part drops by 8 per depth, capped at depth 6: 0xF8 at the top, 0xC8 from depth
        // 6 on.
        g.setColor(selected ? new Color(0xB0, 0xC8, 0xF0) : new Color(0xE8, 0xEE, 0xF8 - Math.min(depth, 6) * 8));
        g.fillRect(r.x, r.y, r.width, r.height);
        g.setColor(Color.GRAY);
        g.drawRect(r.x, r.y, r.width, r.height);
        int top = 1;
        if (headingVisible && r.height > HEADING * 2) {
            g.setColor(Color.BLACK);
            // The clip cuts the text 2 pixels inside each side. Math.max keeps its width from
            // going negative.
            Graphics clip = g.create(r.x + 2, r.y, Math.max(0, r.width - 4), HEADING);
            // Baseline 3 pixels above the bottom of the heading.
            clip.drawString(String.valueOf(node), 0, HEADING - 3);
            clip.dispose();
            top = HEADING;
        }
        // Children go 2 pixels in from the sides and the bottom, and below the heading or 1 pixel
        // from the top.
        layoutChildren(g, node, new Rectangle(r.x + 2, r.y + top, r.width - 4, r.height - top - 2), depth + 1);
    }
}
