/*
 * Listens to a CheckBoxSelector's combo box popup. When the popup opens, it records the selected
 * values. When it closes, it either restores that snapshot for selectors without immediate update,
 * or refreshes the summary and notifies the selector.
 */
package com.welneria.framework.gui;

import java.awt.EventQueue;
import java.util.List;

import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

class SelectionPopupListener implements PopupMenuListener
{
	final CheckBoxSelector selector;
	List selectedBefore;
	
	SelectionPopupListener(CheckBoxSelector selector) {
		super();
		this.selector = selector;
	}

	public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
		selectedBefore = selector.getSelectedValues();
	}

	public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
		if( !selector.isImmediateUpdate()  )
			EventQueue.invokeLater(new Runnable() {      
				public void run() {
					selector.setSelectedValues(selectedBefore);
				}
			});
		else {
			selector.refreshSummary();
			selector.onSelectionChanged();
		}
	}

	public void popupMenuCanceled(PopupMenuEvent e) {}
}
