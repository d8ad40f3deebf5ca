/*
 * Layered pane whose layout ignores preferred sizes and stretches each child to the pane's full
 * width and height, so all layers overlap exactly.
 */
package com.welneria.framework.gui;

import java.awt.Component;

import javax.swing.JLayeredPane;

public class FillLayeredPane extends JLayeredPane {
	
	@Override
	public void doLayout() {
		Component[] comps = getComponents();
		for (int i = 0, len = getComponentCount(); i < len; i++) {
			comps[i].setBounds(0, 0, getWidth(), getHeight());
		}
	}
	
}
