package com.zendeno.frontend.detail.base.tree;

import com.welneria.framework.gui.menu.MenuBuilder;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JToolBar;

/**
 * A row of components that a tree view shows with its nodes (such as the tracking charts of a
 * probe's hot spots), laid out from the entries the subclass adds in {@link #buildLayout}.
 */
public abstract class NodeRenderer extends JPanel {
    private final JComponent ownerView;

    protected NodeRenderer(JComponent ownerView) {
        super(new BorderLayout());
        // Not opaque, so the tree row's background shows through.
        setOpaque(false);
        this.ownerView = ownerView;
    }

    /** The view the row belongs to. */
    public JComponent getOwnerView() {
        return ownerView;
    }

    /** Lays the row out (again) from its entries. */
    public void rebuild() {
        // The old components are removed first, so a rebuild does not add the entries twice.
        removeAll();
        MenuBuilder layout = new MenuBuilder();
        buildLayout(layout);
        JToolBar bar = new JToolBar();
        bar.setFloatable(false);
        bar.setOpaque(false);
        layout.buildToolBar(bar);
        add(bar, BorderLayout.CENTER);
        // Needed after the children change while the row is shown.
        revalidate();
        repaint();
    }

    /** Adds the row's entries; none by default. */
    protected void buildLayout(MenuBuilder layout) {
    }
}
