package com.zendeno.frontend.views.mbeans.browser.tree;

import com.zendeno.frontend.detail.FilterSection;
import com.zendeno.frontend.views.mbeans.browser.MBeanBrowserView;

import java.awt.BorderLayout;

import javax.swing.JPanel;

/**
 * Holds the MBean tree of a browser view: the section that {@link #createSection()} makes (by
 * default the tree panel itself), shown once it is built.
 */
@SuppressWarnings("serial")
public class MBeanTreeContainer extends JPanel {
    private final MBeanBrowserView view;
    private FilterSection<?> section;

    public MBeanTreeContainer(MBeanBrowserView view) {
        super(new BorderLayout());
        this.view = view;
    }

    public MBeanBrowserView getView() {
        return view;
    }

    /** Makes the section and shows it. */
    public void initialize() {
        // A second call keeps the section made by the first.
        if (section == null) {
            section = createSection();
            add(section.getComponent(), BorderLayout.CENTER);
            // The section is added before onShow, so it is already part of the view when shown.
            section.onShow();
        }
    }

    protected MBeanTreePanel createTreePanel() {
        // The view's browser panel is set before the view calls initialize, so the tree panel gets
        // its browser.
        return new MBeanTreePanel(view.getPanel());
    }

    protected FilterSection<?> createSection() {
        return createTreePanel();
    }

    /** The tree panel shown, null before it is made. */
    @SuppressWarnings("unchecked")
    public <P extends MBeanTreePanel> P getCurrentPanel() {
        // This is also null when createSection made a section that is not an MBeanTreePanel.
        return section instanceof MBeanTreePanel ? (P) section : null;
    }
}
