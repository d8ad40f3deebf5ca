/*
 * Tree node for one JavaScript stack frame. Its label splits a trailing parenthesized part from
 * the frame name, and its export element carries the frame name along with the base node's
 * attributes.
 */
package com.zendeno.frontend.views.cpu.javascript;

import com.welneria.framework.gui.StyledLabelUtil;
import com.welneria.framework.gui.SwingStyles;
import com.zendeno.core.model.MethodInfo;
import com.zendeno.frontend.detail.base.tree.Icons;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.Icon;

public class StackFrameNode extends XhrTreeNode {
    // splits a trailing parenthesized part off the frame name so it can be shown in gray
    public static final Pattern signaturePattern = Pattern.compile("(.*)(\\(.*?\\))$");

    private String name;

    public StackFrameNode(String name, MethodInfo request, boolean recorded, JavaScriptView invalidator) {
        super(request, recorded, invalidator);
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Icon getTypeIcon() {
        return Icons.stackFrameIcon;
    }

    protected void appendLabel(StringBuilder sb) {
        String label = getName();
        // A null name becomes an empty string, which does not match the pattern and so is appended
        // as empty plain text.
        if (label == null)
            label = "";

        // The greedy first group makes group 2 start at the last opening parenthesis of a string
        // that ends with a closing one. For "render (view.js:40:7)", group 1 is "render " and
        // group 2 is "(view.js:40:7)". For "f(a(b))", group 2 is "(b))".
        Matcher matcher = signaturePattern.matcher(label);
        if (matcher.matches()) {
            StyledLabelUtil.appendText(matcher.group(1), sb);
            StyledLabelUtil.appendColoredText(matcher.group(2), SwingStyles.GRAY_128, sb);
        } else {
            StyledLabelUtil.appendText(label, sb);
        }
    }

    @Override
    public void addExportAttributes(Map<String, String> map) {
        // The name is written as is, so a frame without a name exports a null value under name.
        map.put("name", name);
        super.addExportAttributes(map);
    }

    @Override
    public String getExportName() {
        return "stackFrame";
    }
}
