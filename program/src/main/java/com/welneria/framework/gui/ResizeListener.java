/*
 * On each change from the progress panel, queues a call to the dialog's resizeToContent on the
 * event dispatch thread so the dialog fits its new content.
 */
package com.welneria.framework.gui;

import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

class ResizeListener implements ChangeListener {
	
	final ProgressDialog dialog;
	
	ResizeListener(ProgressDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public void stateChanged(ChangeEvent e) {
		SwingUtilities.invokeLater(new Runnable() {
			@Override
			public void run() {
				dialog.resizeToContent();
			}
		});
	}

}
