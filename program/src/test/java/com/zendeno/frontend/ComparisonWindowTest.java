package com.zendeno.frontend;

import com.zendeno.attach.TargetJvm;
import com.zendeno.frontend.comparison.ComparisonFrontend;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.DefaultListModel;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assumptions.assumeFalse;

/**
 * The snapshot comparison window behind the licence check: a snapshot opened in a main window is offered, it and
 * another one are compared by the comparison chosen in the tree, whose probe page refuses heap dumps; Cancel returns.
 */
class ComparisonWindowTest {
    @TempDir
    Path dir;

    /** Opens the second heap dump in a main window, then compares both in a comparison window as a user does. */
    public static class CompareHeapDumps {
        /**
         * Only showing components are collected, depth first in component order; the list indices
         * below depend on that order.
         */
        static <T> List<T> find(Container container, Class<T> type, List<T> found) {
            for (Component child : container.getComponents()) {
                if (type.isInstance(child) && child.isShowing()) {
                    found.add(type.cast(child));
                }
                if (child instanceof Container) {
                    find((Container) child, type, found);
                }
            }
            return found;
        }

        /**
         * Presses the first showing button with exactly this text and tells whether there was one.
         */
        static boolean click(Container container, String text) {
            for (AbstractButton button : find(container, AbstractButton.class, new ArrayList<>())) {
                if (text.equals(button.getText())) {
                    button.doClick();
                    return true;
                }
            }
            return false;
        }

        /**
         * A refusal is recognised as the first showing, non-empty label in red.
         */
        static String refusal(Container container) {
            for (JLabel label : find(container, JLabel.class, new ArrayList<>())) {
                if (Color.RED.equals(label.getForeground()) && label.getText() != null && !label.getText().isEmpty()) {
                    return label.getText();
                }
            }
            return null;
        }

        public static void main(String[] args) throws Exception {
            // After two minutes the JVM exits with 3, so a window that never answers fails the
            // test instead of hanging it.
            new Thread(() -> {
                try {
                    Thread.sleep(120000);
                } catch (InterruptedException ignored) {
                }
                System.exit(3);
            }).start();
            FrontendApplication.startWithoutDialog();
            // args[1], the second dump, is opened in a main window; args[0] is added to the
            // comparison directly.
            SwingUtilities.invokeLater(() -> FrontendApplication.getInstance().newWindow(false).openFile(new File(args[1])));
            // The heap dump's message (its analysis was not cached) is closed as its user closes it.
            for (int i = 0; i < 300 && FrontendApplication.getInstance().getOpenFiles().isEmpty(); i++) {
                Thread.sleep(100);
                // OK is pressed in every dialog, every 100 ms for at most 30 seconds, until a file
                // is open.
                SwingUtilities.invokeAndWait(() -> {
                    for (Window shown : Window.getWindows()) {
                        if (shown instanceof JDialog) {
                            click((JDialog) shown, "OK");
                        }
                    }
                });
            }
            ComparisonFrontend[] frontend = new ComparisonFrontend[1];
            SwingUtilities.invokeAndWait(() -> frontend[0] = FrontendApplication.getInstance().newComparisonWindow(false));
            Thread.sleep(1000);
            Container window = frontend[0].getFrame().getContentPane();
            SwingUtilities.invokeAndWait(() -> {
                frontend[0].addSnapshot(new File(args[0]));
                @SuppressWarnings({"unchecked", "rawtypes"})
                List<JList<File>> lists = (List) find(window, JList.class, new ArrayList<>());
                lists.get(1).setSelectedIndex(0);
                click(window, "Add Open Snapshots");
                System.out.println("compared: " + Collections.list(((DefaultListModel<File>) lists.get(0).getModel()).elements()));
                JTree tree = find(window, JTree.class, new ArrayList<>()).get(0);
                DefaultMutableTreeNode root = (DefaultMutableTreeNode) tree.getModel().getRoot();
                // The first child of the tree's root is the comparison that is run.
                tree.setSelectionPath(new TreePath(((DefaultMutableTreeNode) root.getChildAt(0)).getPath()));
                click(window, "Compare");
            });
            String[] refusal = new String[1];
            // Next is pressed every 100 ms until a refusal shows, for at most 30 seconds; without
            // one, null is printed.
            for (int i = 0; i < 300 && refusal[0] == null; i++) {
                Thread.sleep(100);
                SwingUtilities.invokeAndWait(() -> {
                    refusal[0] = refusal(window);
                    click(window, "Next");
                });
            }
            System.out.println("refusal: " + refusal[0]);
            // Cancel is pressed again while the page shows: a press during the last Next's work may come too early.
            boolean[] shown = {true};
            // Up to 100 tries 300 ms apart; shown turns false once no Cancel button shows.
            for (int i = 0; i < 100 && shown[0]; i++) {
                SwingUtilities.invokeAndWait(() -> shown[0] = click(window, "Cancel"));
                Thread.sleep(300);
                SwingUtilities.invokeAndWait(() -> shown[0] = !find(window, AbstractButton.class, new ArrayList<>()).stream()
                        .filter(button -> "Cancel".equals(button.getText())).toList().isEmpty());
            }
            // A result count of 0 shows that cancelling left no comparison behind.
            System.out.println("after Cancel: page shown " + shown[0] + ", results " + frontend[0].getResults().size());
            System.exit(0);
        }
    }

    @Test
    void comparesHeapDumpsUpToTheProbePagesRefusal() throws Exception {
        // The window needs a display; without one the test is skipped, not failed.
        assumeFalse(java.awt.GraphicsEnvironment.isHeadless());
        File first = AnalyzeHeapDumpApplicationTest.heapDump(dir, "first.hprof");
        File second = AnalyzeHeapDumpApplicationTest.heapDump(dir, "second.hprof");
        TargetJvm.Result run = TargetJvm.run(AnalyzeHeapDumpApplicationTest.installation(dir), "", CompareHeapDumps.class,
                first.getPath(), second.getPath());
        assertEquals(0, run.exitCode, run.out + run.err);
        // first was added directly and second came from the open main window, in this order.
        assertTrue(run.out.contains("compared: [" + first + ", " + second + "]"), run.out);
        assertTrue(run.out.contains("refusal: No recorded probes could be found in the selected snapshots."), run.out);
        assertTrue(run.out.contains("after Cancel: page shown false, results 0"), run.out);
    }
}
