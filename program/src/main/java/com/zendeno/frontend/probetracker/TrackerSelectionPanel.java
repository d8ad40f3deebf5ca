package com.zendeno.frontend.probetracker;

import com.welneria.framework.gui.DialogOption;
import com.welneria.framework.gui.ButtonStyles;
import com.welneria.framework.gui.CommonIcons;
import com.welneria.framework.gui.SwingStyles;
import com.welneria.framework.gui.TypedComboBox;
import com.zendeno.agent.probe.structures.TrackingInfo;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.FrontendWindow;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collection;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * Component with an add/remove button and a drop-down list for the currently tracked items.
 */
public class TrackerSelectionPanel extends JPanel implements ActionListener {
	private ProbeTrackerView view;
	private TypedComboBox<TrackingInfo> trackingCombo;
	private JButton addButton;
	private JButton removeButton;

	/**
	 * Creates a new selection panel.
	 *
	 * @param view view that shows the tracked items
	 */
	public TrackerSelectionPanel(ProbeTrackerView view) {
		this.view = view;
		createControls();
		layoutComponents();
		registerListeners();
	}

	/**
	 * One listener serves both buttons and the combo box, told apart by the event source.
	 */
	@Override
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		if (source == addButton) {
			view.addTrackingFromDialog();
		} else if (source == removeButton) {
			confirmRemove();
		} else if (source == trackingCombo) {
			onSelectionChanged();
		}
	}

	/**
	 * Sets the currently selected item in the drop-down list.
	 *
	 * @param selectedTracking selected item or null to clear the selection
	 */
	public void setSelectedTracking(TrackingInfo selectedTracking) {
		// Setting the selection fires an action event on the combo, which refreshes the chart
		// through onSelectionChanged.
		trackingCombo.setSelectedItem(selectedTracking);
	}

	/**
	 * Gets the currently selected item in the drop-down list.
	 *
	 * @return selected item or null
	 */
	public TrackingInfo getSelectedTracking() {
		return (TrackingInfo) trackingCombo.getSelectedItem();
	}

	private void createControls() {
		trackingCombo = SwingStyles.style(new TypedComboBox<TrackingInfo>());
		trackingCombo.setRenderer(new TrackingInfoRenderer(view, trackingCombo));

		addButton = new JButton(CommonIcons.ADD);
		addButton.setToolTipText("Add a new element to track");
		// In snapshot mode nothing can be added, because tracking commands need a live session.
		addButton.setEnabled(!isTrackingLocked());
		addButton.setName("addFeed");
		ButtonStyles.setToolbarStyle(false, addButton);

		removeButton = new JButton(CommonIcons.REMOVE);
		removeButton.setToolTipText("Remove the currently tracked element");
		removeButton.setName("removeFeed");
		ButtonStyles.setToolbarStyle(false, removeButton);

		// Called only after both buttons exist, since it reads the combo's item count.
		updateRemoveButton();
	}

	private void layoutComponents() {
		// Hidemode 3 lets hidden components take up no space; the second column grows so the combo
		// takes the spare width.
		setLayout(new MigLayout(SwingStyles.insets(SwingStyles.InsetSide.TOP) + ", hidemode 3", "[][grow][][]", "[]"));
		setBackground(Color.WHITE);
		add(new JLabel("Show:"));
		add(trackingCombo, "growx, wmin 20");
		add(addButton, "aligny bottom");
		add(removeButton, "gapleft 0, aligny bottom");
	}

	private void registerListeners() {
		addButton.addActionListener(this);
		removeButton.addActionListener(this);
		trackingCombo.addActionListener(this);
	}

	private void confirmRemove() {
		// With an empty list there is nothing to remove, so no confirmation is shown.
		if (trackingCombo.getItemCount() == 0) {
			return;
		}
		final DialogOption result = FrontendUi.askEnum(view.getParentComponent(),
				"Confirm delete", "Really stop tracking the current selection?",
				DialogOption.YES, DialogOption.NO, 3);
		// Only an explicit YES goes on to remove the item; any other answer cancels.
		if (result != DialogOption.YES) return;

		TrackingInfo item = (TrackingInfo) trackingCombo.getSelectedItem();
		// The view is told first, so it sends the stop command and drops the result before the
		// combo entry goes away and the selection moves on.
		view.removeTracking(item);
		trackingCombo.removeItem(item);

		updateRemoveButton();
	}

	private void onSelectionChanged() {
		view.refreshSelected();
	}

	private void updateRemoveButton() {
		removeButton.setEnabled(!isTrackingLocked() && trackingCombo.getItemCount() > 0);
	}

	private boolean isTrackingLocked() {
		// Assumes the view's window is a FrontendWindow; the cast fails otherwise.
		return view.getWindow().getSessionController().isSnapshotMode();
	}

	/**
	 * Adds the given collection of items to the drop-down list.
	 *
	 * @param trackingInfos items to add
	 */
	public void addTrackings(Collection<TrackingInfo> trackingInfos) {
		for (TrackingInfo info : trackingInfos) {
			trackingCombo.addItem(info);
		}
		updateRemoveButton();
	}

	/**
	 * Adds the given item in the drop-down list and selects it.
	 *
	 * @param trackingInfo item to add and select
	 */
	public void addTracking(TrackingInfo trackingInfo) {
		trackingCombo.addItem(trackingInfo);
		// Selecting the new item also shows its chart through the combo action event.
		trackingCombo.setSelectedItem(trackingInfo);
		updateRemoveButton();
	}

	/**
	 * Used when the session ends; addTracking and updateRemoveButton can enable the remove button
	 * again afterwards.
	 */
	public void disableButtons() {
		addButton.setEnabled(false);
		removeButton.setEnabled(false);
	}

	/**
	 * Returns false and changes nothing when the index lies outside 0 to itemCount - 1.
	 */
	public boolean selectIndex(int index) {
		if (index < 0 || index >= trackingCombo.getItemCount()) {
			return false;
		}
		trackingCombo.setSelectedIndex(index);
		return true;
	}
}
