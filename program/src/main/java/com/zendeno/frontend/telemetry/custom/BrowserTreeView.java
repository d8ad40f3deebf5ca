/*
 * Browser view for the attribute picker that shows only the MBean tree. layoutContent fills the
 * whole view with the given panel, and the tree container it creates builds AttributeBrowserNode
 * panels bound to the owning AttributeBrowserPanel. getPanel and getBrowser both return that
 * panel, cast from the one passed to the superclass.
 */
package com.zendeno.frontend.telemetry.custom;

import com.zendeno.frontend.detail.FilterSection;
import com.zendeno.frontend.views.mbeans.MBeanBrowserPanel;
import com.zendeno.frontend.views.mbeans.browser.MBeanBrowserModel;
import com.zendeno.frontend.views.mbeans.browser.MBeanBrowserView;
import com.zendeno.frontend.views.mbeans.browser.tree.MBeanTreeContainer;
import com.zendeno.frontend.views.mbeans.browser.tree.MBeanTreePanel;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

public class BrowserTreeView extends MBeanBrowserView {

    public BrowserTreeView(AttributeBrowserPanel browser) {
        super(browser);
    }

    public AttributeBrowserPanel getBrowser() {
        return (AttributeBrowserPanel) super.getPanel();
    }

    @Override
    protected void layoutContent(MBeanBrowserModel model, JPanel panel) {
        // The model is not used; the panel fills the view in a single growing cell.
        setLayout(new MigLayout("insets 0, wrap", "[grow]", "[grow]"));
        add(panel, "grow");
    }

    @Override
    protected MBeanTreeContainer createTreeContainer() {
        return new MBeanTreeContainer(this) {
            @Override
            protected MBeanTreePanel createTreePanel() {
                // BrowserTreeView.this reaches the enclosing view from inside the anonymous
                // container.
                return new AttributeBrowserNode(BrowserTreeView.this.getBrowser());
            }

            @Override
            protected FilterSection createSection() {
                // Each call builds a fresh AttributeBrowserNode through createTreePanel.
                return createTreePanel();
            }
        };
    }

    @Override
    public MBeanBrowserPanel getPanel() {
        return getBrowser();
    }
}
