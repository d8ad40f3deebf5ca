package com.zendeno.frontend.views.mbeans.browser;

import com.zendeno.frontend.views.mbeans.MBeanBrowserPanel;
import com.zendeno.frontend.views.mbeans.browser.tree.MBeanTreeContainer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;

import javax.swing.JPanel;

/**
 * The content of an MBean browser: the container of its MBean tree, laid out by
 * {@link #layoutContent}. It is built when it is made, so that subclasses' containers can reach the
 * browser ({@link #getPanel()}).
 */
@SuppressWarnings("serial")
public class MBeanBrowserView extends JPanel {
    private final MBeanBrowserPanel panel;
    private final MBeanTreeContainer treeContainer;

    public MBeanBrowserView(MBeanBrowserPanel panel) {
        super(new BorderLayout());
        this.panel = panel;
        // These calls run in the constructor. An override of createTreeContainer or layoutContent
        // therefore runs before the subclass's own fields are set, and may rely only on its
        // arguments and getPanel.
        treeContainer = createTreeContainer();
        // The container's section is made before layout, so findComponent finds the tree panel as
        // soon as the view exists.
        treeContainer.initialize();
        layoutContent(panel.getModel(), treeContainer);
    }

    public MBeanBrowserPanel getPanel() {
        return panel;
    }

    public MBeanTreeContainer getTreeContainer() {
        return treeContainer;
    }

    protected MBeanTreeContainer createTreeContainer() {
        return new MBeanTreeContainer(this);
    }

    /** Puts the tree's container into the view. */
    protected void layoutContent(MBeanBrowserModel model, JPanel panel) {
        add(panel, BorderLayout.CENTER);
    }

    /** The first component of the class within the view, null for none. */
    public <T> T findComponent(Class<T> type) {
        return find(this, type);
    }

    private static <T> T find(Container parent, Class<T> type) {
        // The search is depth first in component order: a match nested in an earlier child wins
        // over a later sibling.
        for (Component child : parent.getComponents()) {
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = find((Container) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
