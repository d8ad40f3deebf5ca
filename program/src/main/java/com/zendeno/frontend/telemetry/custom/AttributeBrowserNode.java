/*
 * Tree panel for the attribute picker. It links the tree's selection state to the picker dialog's
 * OK button, turns the selected node into a value path, and treats activating a node as confirming
 * the dialog. getBrowser casts the panel given to the superclass back to AttributeBrowserPanel.
 */
package com.zendeno.frontend.telemetry.custom;

import com.zendeno.frontend.views.mbeans.MBeanBrowserPanel;
import com.zendeno.frontend.views.mbean.tree.MBeanTreeNode;
import com.zendeno.frontend.views.mbeans.browser.tree.MBeanTreePanel;
import com.zendeno.mbean.MBeanPaths;

public class AttributeBrowserNode extends MBeanTreePanel {

    public AttributeBrowserNode(AttributeBrowserPanel browser) {
        super(browser);
    }

    public AttributeBrowserPanel getBrowser() {
        return (AttributeBrowserPanel) super.getBrowserPanel();
    }

    @Override
    protected void setSelectionValid(boolean attached) {
        super.setSelectionValid(attached);
        // OK stays enabled only while the selection is valid, so the dialog cannot be confirmed on
        // a node that has no usable value.
        getBrowser().getDialog().setOkEnabled(attached);
    }

    public String getAttributeValuePath() {
        MBeanTreeNode node = getSelectedNode();
        // With nothing selected there is no path, and callers such as
        // AttributePickerDialog.getAttributePath receive null.
        if (node == null) {
            return null;
        } else {
            return MBeanPaths.getValuePath(node, this);
        }
    }

    @Override
    public boolean isPickerMode() {
        return true;
    }

    @Override
    protected boolean onNodeActivated() {
        // Activating a node goes through the dialog's doOk, which still refuses to close unless
        // this node has a valid selection.
        getBrowser().getDialog().doOk();
        return true;
    }

    @Override
    public MBeanBrowserPanel getBrowserPanel() {
        return getBrowser();
    }
}
