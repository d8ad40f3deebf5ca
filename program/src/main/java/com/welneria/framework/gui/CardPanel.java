/*
 * Stacks child components in a CardLayout so only one shows at a time, and keeps keyboard focus
 * inside the panel when the shown card changes. focusVisibleCard asks the visible card for a focus
 * target through DefaultFocusProvider; if there is none, it passes focus on with transferFocus.
 */
package com.welneria.framework.gui;

import java.awt.CardLayout;
import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class CardPanel extends JPanel {
	private CardLayout cardLayout = new CardLayout();
	
	public CardPanel() {
		setLayout(cardLayout);
	}

	public void showCard(String name) {
		// Focus and the current card are read before the switch. Focus moves only if focus was
		// inside the panel and a different card is now visible, so showing the current card again
		// leaves focus alone.
		boolean hasFocus = SwingStyles.hasFocusWithin(this);
		JComponent visibleComponent = findVisibleComponent();
		cardLayout.show(this, name);
		if (hasFocus && findVisibleComponent() != visibleComponent) 
			focusVisibleCard();
	}

	public void focusVisibleCard() {
		JComponent visibleComponent = findVisibleComponent();
		JComponent focusComponent = null;
		if (visibleComponent instanceof DefaultFocusProvider) {
			focusComponent = ((DefaultFocusProvider) visibleComponent).getDefaultFocusComponent();
		}
		if (focusComponent != null) 
			focusComponent.requestFocusInWindow();
		else 
			transferFocus();
	}
	
	private JComponent findVisibleComponent() {
		for (Component component : getComponents()) {
			if (component.isVisible()) 
				return (JComponent) component;
		}
		return null;
	}
}
