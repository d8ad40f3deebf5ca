/*
 * Wraps another icon and crops a fixed margin off every side. Its reported size is the wrapped
 * size minus twice the inset, and it paints the wrapped icon shifted up and left by the inset,
 * clipped to that smaller size. The caller's clip is restored afterwards.
 */
package com.welneria.framework.gui;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Shape;

import javax.swing.Icon;

public class InsetIcon implements Icon
{
	private Icon icon;
	private int inset;
	
	public InsetIcon(Icon icon, int inset) {
		super();
		this.icon = icon;
		this.inset = inset;
	}
	
	@Override
	public void paintIcon(Component c, Graphics g, int x, int y) {
		Shape clip = g.getClip();
		g.setClip(x, y, getIconWidth(), getIconHeight());
		icon.paintIcon(c, g, x - inset, y - inset);
		g.setClip(clip);
	}

	@Override
	public int getIconWidth() {
		return icon.getIconWidth() - 2 * inset;
	}

	@Override
	public int getIconHeight() {
		return icon.getIconHeight() - 2 * inset;
	}

}
