package com.welneria.framework.gui;

import static com.welneria.framework.gui.GuiTestSupport.onEdt;
import static com.welneria.framework.gui.GuiTestSupport.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import org.junit.jupiter.api.Test;

import com.welneria.framework.gui.tree.CheckTreeModel;
import com.welneria.framework.gui.tree.CheckTreeNode;
import com.welneria.framework.gui.tree.KeyToggleTree;

class CheckTreeTest {
    /** The checked nodes, depth first. */
    private static String checked(DefaultMutableTreeNode root) {
        List<String> names = new ArrayList<String>();
        // The preorder walk starts at the plain root node, which the instanceof test skips, so
        // only check tree nodes are listed.
        for (Enumeration<TreeNode> e = root.preorderEnumeration(); e.hasMoreElements(); ) {
            Object node = e.nextElement();
            if (node instanceof CheckTreeNode && ((CheckTreeNode) node).isChecked()) {
                names.add(((CheckTreeNode) node).getText());
            }
        }
        return String.join(" ", names);
    }

    /**
     * A click on a node's check box in a recursive check box tree checks the node and everything below
     * it, a second click unchecks them; the space key toggles the selected node alone.
     */
    @Test
    void checkingANodeTogglesItsChildren() throws Exception {
        GuiTestSupport.assumeDisplay();
        CheckTreeModel model = new CheckTreeModel(null, null);
        DefaultMutableTreeNode root = new DefaultMutableTreeNode();
        CheckTreeNode servlets = new CheckTreeNode(model, false, "Servlets", "web requests");
        CheckTreeNode filters = new CheckTreeNode(model, false, "Filters", "filter chains");
        CheckTreeNode jdbc = new CheckTreeNode(model, false, "JDBC", "database calls");
        servlets.add(filters);
        filters.add(new CheckTreeNode(model, true, "Security filter", ""));
        servlets.add(new CheckTreeNode(model, true, "JSP", ""));
        root.add(servlets);
        root.add(jdbc);
        model.setRoot(root);
        // Built on the event thread, like every Swing call in these tests.
        KeyToggleTree tree = onEdt(() -> new KeyToggleTree(model));
        JFrame frame = onEdt(() -> {
            tree.setRecursive(true);
            tree.setRootVisible(false);
            // With the root hidden, row 0 is Servlets; expanding it first makes row 1 Filters, so
            // the tree shows 5 rows: Servlets, Filters, Security filter, JSP, JDBC.
            tree.expandRow(0);
            tree.expandRow(1);
            JFrame f = new JFrame("check tree");
            f.add(new JScrollPane(tree));
            f.setBounds(60, 60, 400, 300);
            f.setVisible(true);
            return f;
        });
        try {
            waitFor("the tree", () -> tree.isShowing() && tree.getRowCount() == 5);
            click(tree, 0);
            waitFor("Servlets and below checked", () -> checked(root).equals("Servlets Filters Security filter JSP"));
            // Unchecking Filters also unchecks Security filter below it, leaving only Servlets and
            // JSP.
            click(tree, 1);
            waitFor("Filters and below unchecked", () -> checked(root).equals("Servlets JSP"));

            // The click left an editor on the row, so editing is stopped so that the tree itself
            // takes the focus and the key.
            onEdt(() -> {
                tree.stopEditing();
                tree.setSelectionRow(1);
                return tree.requestFocusInWindow();
            });
            waitFor("the focus in the tree", tree::isFocusOwner);
            GuiTestSupport.press(KeyEvent.VK_SPACE);
            // Space checks Filters alone: Security filter stays unchecked.
            waitFor("Filters alone checked", () -> checked(root).equals("Servlets Filters JSP"));
            // JDBC is still the fifth row, so toggling changed no row.
            assertEquals("JDBC", onEdt(() -> ((CheckTreeNode) tree.getPathForRow(4).getLastPathComponent()).getText()));
        } finally {
            // Disposed on the event thread before the test returns.
            SwingUtilities.invokeAndWait(frame::dispose);
        }
    }

    /** Moves the mouse onto the row (which puts its editor there) and clicks the editor's check box. */
    private static void click(KeyToggleTree tree, int row) throws Exception {
        Point p = onEdt(() -> {
            Rectangle bounds = tree.getRowBounds(row);
            // Just right of the row's indent, at half the row height, where the check box is hit.
            Point point = new Point(bounds.x + tree.getIndent() + 10, bounds.y + bounds.height / 2);
            SwingUtilities.convertPointToScreen(point, tree);
            return point;
        });
        Robot robot = new Robot();
        robot.setAutoDelay(30);
        // Moving one pixel off and back gives the tree a motion event even when the pointer
        // already sits on the point.
        robot.mouseMove(p.x, p.y - 1);
        robot.mouseMove(p.x, p.y);
        robot.waitForIdle();
        // The press must wait until the editor is on this row, or it lands on the tree instead of
        // the check box.
        waitFor("the editor on the row", () -> tree.getEditingPath() != null && tree.getEditingPath().equals(tree.getPathForRow(row)));
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        robot.waitForIdle();
    }
}
