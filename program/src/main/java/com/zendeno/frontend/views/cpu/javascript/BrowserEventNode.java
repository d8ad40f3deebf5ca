/*
 * Tree node for a browser event in the XHR call tree. Its label is the event's text, and its
 * export element carries the event name, the element name and every event attribute, followed by
 * the base node's attributes.
 */
package com.zendeno.frontend.views.cpu.javascript;

import com.welneria.framework.gui.StyledLabelUtil;
import com.zendeno.core.model.MethodInfo;
import com.zendeno.core.session.browser.BrowserEvent;
import com.zendeno.frontend.detail.base.tree.Icons;

import java.util.Map;

import javax.swing.Icon;

public class BrowserEventNode extends XhrTreeNode {
    private BrowserEvent event;

    public BrowserEventNode(BrowserEvent event, MethodInfo request, boolean recorded, JavaScriptView invalidator) {
        super(request, recorded, invalidator);
        this.event = event;
    }

    public Icon getTypeIcon() {
        return Icons.browserEventIcon;
    }

    protected void appendLabel(StringBuilder sb) {
        // The label is the event's toString() as plain text, with no gray signature part as in
        // StackFrameNode.
        StyledLabelUtil.appendText(event.toString(), sb);
    }

    @Override
    public String getExportName() {
        return "event";
    }

    @Override
    public void addExportAttributes(Map<String, String> map) {
        map.put("event", event.getEventName());
        map.put("elementName", event.getElementName());
        // Attribute names share one map with the fixed keys. An attribute named event or
        // elementName replaces those values, and the superclass call below writes recorded last,
        // so that key cannot be replaced by an attribute.
        for (BrowserEvent.EventAttribute attribute : event.getAttributes()) {
            map.put(attribute.getName(), attribute.getValue());
        }
        super.addExportAttributes(map);
    }
}
