package com.zendeno.frontend.views.cpu.javascript;

import javax.swing.Icon;

/**
 * Tree node for a place of the XHR tree without data: no request, no type icon, an empty label.
 * It is left out of exports.
 */
public class XhrEmptyNode extends XhrTreeNode {

    public XhrEmptyNode(boolean recorded, JavaScriptView invalidator) {
        super(null, recorded, invalidator);
    }

    public Icon getTypeIcon() {
        return null;
    }

    protected void appendLabel(StringBuilder sb) {
    }

    @Override
    public String getExportName() {
        return "empty";
    }

    @Override
    public boolean includeInExport() {
        return false;
    }
}
