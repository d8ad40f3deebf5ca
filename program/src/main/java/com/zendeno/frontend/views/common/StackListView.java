package com.zendeno.frontend.views.common;

import com.welneria.framework.gui.SwingStyles;
import com.zendeno.frontend.FrontendWindow;

import java.awt.Font;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

/**
 * The list of the frames of a stack trace, one a line in a fixed-width font, as
 * {@link StackFrameLoader} fills its model. The list is raw, so the views set models of any
 * element type (a typed {@code setModel} beside {@code JList<Object>}'s was ambiguous to them).
 */
@SuppressWarnings({"serial", "rawtypes"})
public class StackListView extends JList {
    private final FrontendWindow window;
    private JScrollPane scrollPane;

    public StackListView(FrontendWindow window) {
        // Starts with an empty DefaultListModel, so the cast in getModel holds until a model of
        // another kind is set.
        super(new DefaultListModel<Object>());
        this.window = window;
        setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        // Monospaced at the current font's size, so the frames line up.
        setFont(new Font(Font.MONOSPACED, Font.PLAIN, getFont().getSize()));
    }

    public FrontendWindow getWindow() {
        return window;
    }

    @SuppressWarnings("unchecked")
    @Override
    public DefaultListModel<Object> getModel() {
        // Throws ClassCastException if a model other than a DefaultListModel was set.
        return (DefaultListModel<Object>) super.getModel();
    }

    /** A scroll pane around the list, made once. */
    public JScrollPane createScrollPane() {
        // Made on the first call and kept, so every call returns the same pane around this list.
        if (scrollPane == null) {
            scrollPane = new JScrollPane(this);
            scrollPane.setBorder(null);
            SwingStyles.whiteViewport(scrollPane);
        }
        return scrollPane;
    }

    public JScrollPane getScrollPane() {
        // Creates the pane on first use.
        return createScrollPane();
    }
}
