package com.zendeno.frontend.views.cpu.javascript;

import com.welneria.framework.gui.StyledLabelUtil;
import com.zendeno.core.model.MethodInfo;

import java.util.Map;

import javax.swing.Icon;

/**
 * Tree node for data of the XHR tree that is neither a call nor a frame: a plain text label and no
 * type icon of its own.
 */
public class XhrLabelNode extends XhrTreeNode {
    private final String label;

    public XhrLabelNode(String label, MethodInfo request, boolean recorded, JavaScriptView invalidator) {
        super(request, recorded, invalidator);
        this.label = label;
    }

    public Icon getTypeIcon() {
        // No type icon of its own.
        return null;
    }

    protected void appendLabel(StringBuilder sb) {
        StyledLabelUtil.appendText(label, sb);
    }

    @Override
    public String getExportName() {
        return "label";
    }

    @Override
    public void addExportAttributes(Map<String, String> map) {
        // The text is put before the superclass adds its attributes, so a "text" key added there
        // would replace it.
        map.put("text", label);
        super.addExportAttributes(map);
    }
}
