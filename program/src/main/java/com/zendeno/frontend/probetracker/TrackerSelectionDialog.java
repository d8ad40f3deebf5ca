/*
 * Modal dialog where the user picks probe elements to track. Each element kind the probe supports
 * gets its own tab: id-based control objects when the probe offers a control-object view, and hot
 * spots when it is a payload probe. The panel on the selected tab supplies the TrackingInfo, and
 * OK is refused while that is null. Switching tabs refreshes the new tab's selection state. Panels
 * report their OK state through updateEnabledState, where only the visible tab's panel is heeded.
 */
package com.zendeno.frontend.probetracker;

import com.zendeno.agent.probe.ProbeAdapter;
import com.zendeno.agent.probe.structures.TrackingInfo;
import com.zendeno.api.agent.ProbeObjectType;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.views.cpu.dialogs.InvocationDialogBase;
import com.zendeno.frontend.probe.ProbeDescriptor;
import com.zendeno.frontend.probe.ProbePanel;

import java.util.Collection;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import net.miginfocom.swing.MigLayout;

/**
 * Dialog for selecting probe-specific elements to be tracked.
 */
public class TrackerSelectionDialog extends InvocationDialogBase {
	private static final String VIEW_KEY = "zendeno.views.probes.timeLine";

	private static final int PREFERRED_WIDTH = 600;
	private static final int PREFERRED_HEIGHT = 1000;
	private ProbePanel owner;
	private ControlObjectSelectionPanel idSelectionPanel;
	private HotSpotSelectionPanel hotSpotPanel;
	private JTabbedPane tabs;

	/**
	 * Creates a new dialog.
	 *
	 * @param owner probe panel of this view
	 */
	public TrackerSelectionDialog(ProbePanel owner) {
		super(owner.getOwner().getFrontend(), "Probe Tracker Element Selection");
		this.owner = owner;
	}

	@Override
	protected int getPreferredWidth() {
		return PREFERRED_WIDTH;
	}

	@Override
	protected int getPreferredHeight() {
		return PREFERRED_HEIGHT;
	}

	@Override
	protected void createComponents() {
		super.createComponents();

		ProbeDescriptor descriptor = owner.getDescriptor();
		ProbeAdapter probe = descriptor.getProbe();

		Collection trackable = probe.getTrackableObjects();
		// A tab panel is built only when the probe lists that object type as trackable and also
		// meets the matching capability check.
		if (trackable.contains(ProbeObjectType.CONTROL_OBJECT_FROM_ID) && probe.isControlObjectView()) {
			idSelectionPanel = new ControlObjectSelectionPanel(this, owner);
		}
		if (trackable.contains(ProbeObjectType.HOTSPOT) && probe.isPayload()) {
			hotSpotPanel = new HotSpotSelectionPanel(this, owner);
		}

		// The tab pane is created empty; createContent adds the panels that were built here.
		tabs = new JTabbedPane();
	}

	@Override
	protected void addListeners() {
		super.addListeners();

		tabs.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e) {
				refreshSelection();
			}
		});
	}

	@Override
	protected JComponent createContent() {
		JPanel result = new JPanel(new MigLayout("insets 0", "[grow]", "[grow]"));
		// The control-object tab takes its title from the probe descriptor; the hot-spot tab has a
		// fixed title.
		if (idSelectionPanel != null) {
			tabs.addTab(owner.getDescriptor().getControlObjectsLabel(), idSelectionPanel);
		}
		if (hotSpotPanel != null) {
			tabs.addTab("Hot Spots", hotSpotPanel);
		}
		result.add(tabs, "grow");
		return result;
	}

	private void refreshSelection() {
		TrackerElementPanel pane = getSelectedPanel();
		pane.updateSelectionState();
	}

	@Override
	protected String getHeaderText() {
		return "Select elements to be tracked:";
	}

	@Override
	protected String getHelpKey() {
		return VIEW_KEY;
	}

	@Override
	protected boolean validateInput() {
		// With no selection, a message is shown and validation fails.
		if (getTrackingInfo() == null) {
			FrontendUi.showMessage(getParentWindow(), "Please select one or more elements to be tracked.", null, 2);
			return false;
		}
		return true;
	}

	/**
	 * Gets the tracking info describing a selected tracking element.
	 * @return tracking info or null
	 */
	public TrackingInfo getTrackingInfo() {
		return getSelectedPanel().getSelectedTrackingInfo();
	}

	private TrackerElementPanel getSelectedPanel() {
		return (TrackerElementPanel) tabs.getSelectedComponent();
	}

	@Override
	public void showDialog(boolean modal) {
		if (modal) {
			// Before a modal show, the current tab's state is refreshed and each existing panel is
			// prepared.
			refreshSelection();
			if (idSelectionPanel != null) {
				idSelectionPanel.prepareForDisplay();
			}
			if (hotSpotPanel != null) {
				hotSpotPanel.prepareForDisplay();
			}

		}
		super.showDialog(modal);
	}

	/**
	 * Called by one of the panels, so that the OK button can be disabled when no valid selection can be made.
	 *
	 * @param panel panel that triggered this call
	 * @param enabled true if the OK button should be enabled
	 */
	public void updateEnabledState(TrackerElementPanel panel, boolean enabled) {
		// Calls from a hidden tab's panel are ignored, so they cannot change OK for the visible
		// one.
		if (panel == getSelectedPanel()) {
			getOkButton().setEnabled(enabled);
		}
	}

	@Override
	public void onClose() {
		super.onClose();
	}
}
