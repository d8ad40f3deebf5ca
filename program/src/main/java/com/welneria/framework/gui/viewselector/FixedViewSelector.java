/*
 * A ViewSelector whose content is the bare tree, with no scroll pane and no icon overlay. Its
 * minimum and maximum sizes both equal its preferred size, so layouts can neither stretch nor
 * shrink it. The tree gets an empty border in place of its usual one.
 */
package com.welneria.framework.gui.viewselector;

import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.border.Border;
import javax.swing.tree.DefaultTreeModel;

/**
 * The same as the normal ViewSelector but locked to the size defined in the constructor
 */
public class FixedViewSelector extends ViewSelector {

	public FixedViewSelector(int sizeAndUnselectedWidth) {
		// The overlay is null because createContentPane below never uses it.
		super(sizeAndUnselectedWidth, null);
	}

	@Override
	protected JComponent createContentPane(Icon overlay) {
		// Runs inside the superclass constructor. It works because that constructor creates the
		// tree before it calls createContentPane.
		return getTree();
	}

	@Override
	public Dimension getMinimumSize() {
		return getPreferredSize();
	}

	@Override
	public Dimension getMaximumSize() {
		return getPreferredSize();
	}

	@Override
	protected ViewSelectorTree createTree(DefaultTreeModel model) {
		return new ViewSelectorTree(model, this) {
			@Override
			protected Border createBorder() {
				return BorderFactory.createEmptyBorder();
			}
		};
	}
}
