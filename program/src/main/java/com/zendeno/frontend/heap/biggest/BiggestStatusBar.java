package com.zendeno.frontend.heap.biggest;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

/** The line below the biggest objects' tree map: the node selected in the map. */
public class BiggestStatusBar extends JLabel {

    public BiggestStatusBar(final TreeSelectionModel model) {
        setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
        // A single space rather than an empty text keeps the label at its text height while
        // nothing is selected.
        setText(" ");
        model.addTreeSelectionListener(new TreeSelectionListener() {
            @Override
            public void valueChanged(TreeSelectionEvent e) {
                // The text is read from the model's selection path, not from the event. It shows
                // the node's toString.
                TreePath path = model.getSelectionPath();
                setText(path == null ? " " : String.valueOf(path.getLastPathComponent()));
            }
        });
    }
}
