/*
 * Combo box of telemetry groups. Groups before the first top-level (level 0) group are listed as
 * they come; from that point on only top-level groups are added. Example: levels [1,0,1,0] list
 * the first, second and fourth group. Only a top-level group that equals the earlier selection is
 * selected again.
 */
package com.zendeno.frontend.probecomparison;

import com.zendeno.agent.probe.structures.Telemetry;

import java.awt.Component;
import java.util.List;

import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JList;

/**
 * Combo box for selecting a {@link Telemetry telemetry group}.
 */
public class TelemetryGroupComboBox extends JComboBox<Object> {
	public TelemetryGroupComboBox() {
		clear();
		setRenderer(new GroupRenderer());
	}

	public void setGroups(List<Telemetry> groups) {
		// remember old selection
		Telemetry selected = (Telemetry) getSelectedItem();

		clear();

		// A null list leaves the combo empty, and hasSelection then returns false.
		if (groups == null)
			return;

		boolean foundOverview = false;
		for (Telemetry group : groups) {
			if (group.getLevel() == 0) {
				foundOverview = true;
				addItem(group);
				// Only a top-level group that equals the old selection is selected again.
				if (group.equals(selected))
					setSelectedItem(group);   // restore old selection
			} else if (!foundOverview)
				addItem(group);
		}
	}

	public void clear() {
		removeAllItems();
	}

	public Telemetry getSelectedGroup() {
		return (Telemetry) getSelectedItem();
	}

	public boolean hasSelection() {
		return getSelectedItem() != null;
	}

	/**
	 * Custom renderer for telemetry list.
	 */
	private class GroupRenderer extends DefaultListCellRenderer {
		@Override
		public Component getListCellRendererComponent(JList list, Object item, int index, boolean isSelected, boolean cellHasFocus) {
			// Non-telemetry values are rendered unchanged; telemetries are shown by their title.
			Object value = item;
			if (value instanceof Telemetry)
				value = ((Telemetry) value).getTitle();
			return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
		}
	}
}
