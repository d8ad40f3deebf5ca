/*
 * Invisible top of the XHR tree: it has no request, no type icon and an empty label, and it is
 * exported as root.
 */
package com.zendeno.frontend.views.cpu.javascript;

import javax.swing.Icon;

public class RootNode extends XhrTreeNode {
	public RootNode(boolean recorded, JavaScriptView invalidator) {
		super(null, recorded, invalidator);
	}

	public Icon getTypeIcon() {
		// Null applies only while the root has children; as a leaf, getIcon returns the XHR call
		// icon instead.
		return null;
	}

	protected void appendLabel(StringBuilder sb) {
	}

	@Override
	public String getExportName() {
		return "root";
	}
}
