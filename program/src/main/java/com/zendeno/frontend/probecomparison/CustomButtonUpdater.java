package com.zendeno.frontend.probecomparison;

import java.awt.EventQueue;

/**
 * Enables the custom probe button if custom probes are available.
 */
class CustomButtonUpdater implements Runnable {
	final ProbeSelectionPage page;

	CustomButtonUpdater(ProbeSelectionPage page) {
		this.page = page;
	}

	@Override
	public void run() {
		// The run method may be invoked off the event thread, so the Swing update is posted to it.
		EventQueue.invokeLater(new Runnable() {
			@Override
			public void run() {
				page.sourceGroup.getButton(ProbeSelectionPage.ProbeSource.CUSTOM).setEnabled(page.customCombo.getItemCount() > 0);
			}
		});
	}
}
