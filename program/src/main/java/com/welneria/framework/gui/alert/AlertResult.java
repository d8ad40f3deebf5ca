/*
 * Carries the outcome of an alert as three values the constructor sets: a button value of type E,
 * an int index and a flag for the suppression box.
 */
package com.welneria.framework.gui.alert;

public class AlertResult<E> {
	
	E selectedButton;
	int selectedIndex;
	boolean suppressionSelected;
	
	/**
	 * Package-private, so only code in this package builds results.
	 */
	AlertResult(E selectedButton, int selectedIndex, boolean suppressionSelected) {
		super();
		this.selectedButton = selectedButton;
		this.selectedIndex = selectedIndex;
		this.suppressionSelected = suppressionSelected;
	}

	public E getSelectedButton() {
		return selectedButton;
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}


	public boolean isSuppressionSelected() {
		return suppressionSelected;
	}
	@Override
	public String toString() {
		return "AlertResult{" +
				"selectedButton=" + selectedButton +
				", selectedIndex=" + selectedIndex +
				", suppressionSelected=" + suppressionSelected +
				'}';
	}
}
