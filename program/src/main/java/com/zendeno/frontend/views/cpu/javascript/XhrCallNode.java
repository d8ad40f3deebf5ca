package com.zendeno.frontend.views.cpu.javascript;

import com.welneria.framework.gui.StyledLabelUtil;
import com.zendeno.core.data.javascript.XhrCall;
import com.zendeno.core.model.MethodInfo;
import com.zendeno.frontend.detail.base.tree.Icons;

import javax.swing.Icon;

/**
 * Tree node for an XHR call, labeled by the call's string form.
 */
public class XhrCallNode extends XhrTreeNode {
    private final XhrCall call;

    public XhrCallNode(XhrCall call, MethodInfo request, boolean recorded, JavaScriptView invalidator) {
        super(request, recorded, invalidator);
        this.call = call;
    }

    public Icon getTypeIcon() {
        return Icons.xhrCallIcon;
    }

    protected void appendLabel(StringBuilder sb) {
        // String.valueOf turns a null call into the label "null" instead of throwing; otherwise
        // the label is the call's toString.
        StyledLabelUtil.appendText(String.valueOf(call), sb);
    }

    @Override
    public String getExportName() {
        // The element name of this node in exports.
        return "xhrCall";
    }
}
