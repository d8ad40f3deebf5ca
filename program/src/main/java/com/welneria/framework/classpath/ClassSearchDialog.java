package com.welneria.framework.classpath;

import com.welneria.framework.gui.CustomDialog;
import com.welneria.framework.gui.FilterTextField;
import com.welneria.framework.paths.PathEntry;
import com.welneria.framework.paths.PathList;

import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

import net.miginfocom.swing.MigLayout;

/**
 * A modal dialog that lets the user pick a class of a class path from a tree of its packages
 * (optionally only the classes with a main method), narrowed by a filter field. The class path is
 * read again only when it changed since the dialog last showed.
 */
public class ClassSearchDialog extends CustomDialog {
    private final boolean mainClassesOnly;
    private final ClassTree tree = new ClassTree();
    private final JButton okButton = new JButton("OK");
    /**
     * Null until the first setClassPath, so the first call always scans.
     */
    private List<String> scannedPath;
    private String selectedClassName;

    /**
     * @param label           the text above the tree
     * @param mainClassesOnly whether only classes with a main method are offered
     * @param title           the dialog's title
     */
    public static ClassSearchDialog create(CustomDialog owner, String label, boolean mainClassesOnly, String title) {
        return new ClassSearchDialog(owner, label, mainClassesOnly, title);
    }

    private ClassSearchDialog(CustomDialog owner, String label, boolean mainClassesOnly, String title) {
        super(owner);
        this.mainClassesOnly = mainClassesOnly;
        setTitle(title);
        setModal(true);
        // Hiding keeps the dialog and its tree for the next show, so an unchanged class path needs
        // no new scan.
        setDefaultCloseOperation(HIDE_ON_CLOSE);

        FilterTextField filterField = new FilterTextField() {
            @Override
            protected void onChange() {
                tree.setFilter(getText());
            }
        };
        JButton cancelButton = new JButton("Cancel");
        // Starts disabled because nothing is selected yet; the selection listener enables it only
        // while a class, not a package, is selected.
        okButton.setEnabled(false);
        okButton.addActionListener(e -> close(tree.getSelectedClass()));
        cancelButton.addActionListener(e -> close(null));
        tree.addTreeSelectionListener(e -> okButton.setEnabled(tree.getSelectedClass() != null));
        tree.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // A double click on a package node only expands or collapses it; only a class
                // closes the dialog.
                if (e.getClickCount() == 2 && tree.getSelectedClass() != null) {
                    close(tree.getSelectedClass());
                }
            }
        });

        JPanel content = new JPanel(new MigLayout("wrap 1", "[grow, fill]", "[][][grow, fill][]"));
        content.add(new JLabel(label));
        content.add(filterField);
        content.add(new JScrollPane(tree), "w 450, h 400");
        content.add(okButton, "split 2, tag ok, sg buttons, growx 0");
        content.add(cancelButton, "tag cancel, sg buttons, growx 0");
        // Escape cancels from anywhere in the window, not only when the panel has focus.
        content.registerKeyboardAction(e -> close(null), KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0),
                JComponent.WHEN_IN_FOCUSED_WINDOW);
        setContentPane(content);
        // Enter presses OK; while OK is disabled, Enter does nothing.
        getRootPane().setDefaultButton(okButton);
        pack();
    }

    /** The class path to offer the classes of. */
    public void setClassPath(PathList classPath) {
        // The paths are compared in order, so reordering the entries triggers a new scan. A class
        // file that changed inside an unchanged entry is not picked up.
        List<String> path = new ArrayList<String>();
        for (PathEntry entry : classPath.getEntries()) {
            path.add(entry.getPath());
        }
        if (path.equals(scannedPath)) {
            return;
        }
        scannedPath = path;
        List<NodeKey> classes = NodeKey.listClasses(classPath);
        // isMainClass reads every class file, so this filter makes a scan read each class once.
        if (mainClassesOnly) {
            classes.removeIf(key -> !key.isMainClass());
        }
        tree.setClasses(classes);
    }

    public ClassTree getTree() {
        return tree;
    }

    @Override
    public void setVisible(boolean visible) {
        if (visible) {
            // Cleared on each show, so closing by the window's close button reports a cancel.
            selectedClassName = null;
            setLocationRelativeTo(getOwner());
        }
        super.setVisible(visible);
    }

    /** The class chosen when the dialog closed last, or null if it was cancelled. */
    public String getSelectedClassName() {
        return selectedClassName;
    }

    private void close(NodeKey selected) {
        // Set before hiding: hiding ends the modal wait, and the caller reads the choice right
        // after.
        selectedClassName = selected != null ? selected.getClassName() : null;
        setVisible(false);
    }
}
