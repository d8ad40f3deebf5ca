/*
 * Thread chooser for stack-reference filters, kept in sync with the session. When it has a view,
 * it registers on the frontend window for ThreadListData messages. Each such message replaces the
 * chooser's thread list on the event thread. refresh enables the chooser only for JVMTI11 or later
 * and otherwise explains why in a tooltip. Selection changes are reported to the view, and the
 * chosen threads are exported as ids or as a filter parameter.
 */
package com.zendeno.frontend.reference.filter.controls;

import com.welneria.framework.gui.SwingStyles;
import com.zendeno.core.session.JvmtiVersion;
import com.zendeno.core.comm.event.MessageListener;
import com.zendeno.core.comm.event.ProfilerMessage;
import com.zendeno.core.snapshot.ProfilingData;
import com.zendeno.core.session.snapshot.ThreadListData;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.heapwalker.views.InspectionView;
import com.zendeno.frontend.heapwalker.views.inspection.config.param.FilterParam;
import com.zendeno.frontend.threads.chooser.ThreadChooser;
import com.zendeno.frontend.threads.chooser.ThreadChooserModel;
import com.zendeno.frontend.threads.chooser.ThreadChooserRenderer;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Set;

import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Control for choosing the threads that hold the references.
 * 
 */
public class ThreadSelector implements MessageListener {
	private ThreadChooser threadCombo;
	private InspectionView host;

	public ThreadSelector(InspectionView host) {
		this.host = host;
		threadCombo = new ThreadChooser();
		threadCombo.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e) {
				// Refers to the constructor parameter, which is the same object stored in the host
				// field.
				host.onSelectionChanged();
			}
		});
		if (host != null) {
			// Registration only happens with a non-null view, so without one the thread list is
			// never filled from messages.
			host.getFrontendWindow().registerListener(ThreadListData.class, ThreadSelector.this);
		}
	}

	public void layoutInto(JPanel parent) {
		// The label's enabled state is bound to the chooser, so it greys out together with it when
		// refresh disables it.
		parent.add(SwingStyles.bindEnabled(new JLabel("Referencing threads: "), threadCombo), "newline unrel");
		parent.add(threadCombo, "growx");
	}

	public FilterParam toFilterParam() {
		// The parameter carries both the selected item and its display label from
		// ThreadChooserRenderer.
		return new FilterParam("Referencing threads", "threads", threadCombo.getSelectedItem(),
				ThreadChooserRenderer.getLabel(threadCombo.getSelectedItem()),
				"The threads that hold the stack references, either a thread group or a single thread.");
	}

	public Set<Long> getSelectedThreadIds() {
		return threadCombo.getSelection().getThreadIds();
	}
	
	public void refresh() {
		JvmtiVersion jvmtiVersion = host.getFrontendWindow().getSessionController().getJvmtiLevel();
		// Thread selection is enabled only when the session's JVMTI level is at least JVMTI11;
		// below that the tooltip names the JVMTI family.
		boolean enabled = jvmtiVersion.isAtLeast(JvmtiVersion.JVMTI11);
		threadCombo.setEnabled(enabled);
		if (enabled) {
			threadCombo.setToolTipText(null);
		} else {
			threadCombo.setToolTipText("Thread selection is not supported for " + jvmtiVersion.getFamily());
		}
		
		// Asks the frontend window to update its state after the enabled flag may have changed.
		host.getFrontendWindow().updateState();
	}

	@Override
	public void onEvent(ProfilerMessage e) {
		ProfilingData data = e.getData();
		// Only ThreadListData is acted on; messages carrying other data are ignored.
		if (data instanceof ThreadListData) {
			updateThreads((ThreadListData) data);
		}
	}

	private void updateThreads(final ThreadListData data) {
		// Messages may arrive off the Swing thread, so the model is changed on the event thread.
		// Clearing first means the new list fully replaces the old one.
		FrontendUi.runOnEventThread(new Runnable() {
			@Override
			public void run() {
				ThreadChooserModel cast = (ThreadChooserModel) threadCombo.getModel();
				cast.clearAll();
				cast.setThreads(data.getThreads());
			}
		});
	}
}
