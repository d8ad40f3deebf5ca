/*
 * Configures the MBean browser for use inside the attribute picker dialog: no toolbar, no editing
 * or saving, narrower insets, and a BrowserTreeView as its view. It keeps the owning dialog so
 * that the tree node and the detail reset can switch the OK button. getSelectionNode reaches the
 * current tree panel through the view's MBeanTreeContainer.
 */
package com.zendeno.frontend.telemetry.custom;

import com.welneria.framework.gui.HintLabel;
import com.zendeno.frontend.views.ViewContext;
import com.zendeno.frontend.views.mbeans.MBeanBrowserPanel;
import com.zendeno.frontend.views.mbeans.browser.MBeanBrowserView;
import com.zendeno.frontend.views.mbeans.browser.tree.MBeanTreeContainer;

import javax.swing.BorderFactory;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class AttributeBrowserPanel extends MBeanBrowserPanel {

    /**
     * The dialog that hosts this panel; AttributeBrowserNode and clearDetail use it to enable or
     * disable OK.
     */
    private AttributePickerDialog owner;

    public AttributeBrowserPanel(ViewContext context, AttributePickerDialog owner) {
        super(context);
        this.owner = owner;
        setViewName("Browser");
    }

    public AttributePickerDialog getDialog() {
        return owner;
    }

    @Override
    protected boolean showsToolBar() {
        return false;
    }

    @Override
    protected String getContentInsets() {
        return "0 5 0 5";
    }

    @Override
    protected String getDetailInsets() {
        return "0 5 0 0";
    }

    /**
     * Overridden with an empty body, so none of the superclass scroll pane setup runs.
     */
    @Override
    protected void configureScrollPane(JScrollPane scrollPane) {
    }

    @Override
    protected void configurePanel(JPanel panel) {
        panel.setBorder(BorderFactory.createEmptyBorder(0, 3, 0, 0));
    }

    @Override
    protected MBeanBrowserView createBrowserView() {
        return new BrowserTreeView(this);
    }

    @Override
    protected HintLabel createHintLabel() {
        HintLabel resultsLabel = new HintLabel("Please choose an MBean and select an attribute value with a numeric type");
        // A null background lets the label take its parent's background.
        resultsLabel.setBackground(null);
        return resultsLabel;
    }

    @Override
    public boolean isEditable() {
        return false;
    }

    @Override
    public boolean isSaveEnabled() {
        return false;
    }

    @Override
    protected void clearDetail() {
        super.clearDetail();
        // Clearing the detail leaves no attribute chosen, so OK is turned off until the tree node
        // reports a valid selection again.
        owner.setOkEnabled(false);
    }

    public AttributeBrowserNode getSelectionNode() {
        // Relies on the container that BrowserTreeView creates, whose tree panels are
        // AttributeBrowserNode instances.
        return getBrowserView().findComponent(MBeanTreeContainer.class).getCurrentPanel();
    }
}
