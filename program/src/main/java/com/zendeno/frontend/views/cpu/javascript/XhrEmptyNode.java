package com.zendeno.frontend.views.cpu.javascript;

/**
 * Tree node for a place of the XHR tree without data: drawn as the root is (no request, no type
 * icon, an empty label), but left out of exports.
 */
public class XhrEmptyNode extends RootNode {

    public XhrEmptyNode(boolean recorded, JavaScriptView invalidator) {
        super(recorded, invalidator);
    }

    @Override
    public String getExportName() {
        // An export name is given even though includeInExport keeps this node out of exports.
        return "empty";
    }

    @Override
    public boolean includeInExport() {
        return false;
    }
}
