/*
 * Base for actions that add one telemetry line as a new custom telemetry of the current session.
 * addTelemetry drops null input and a line whose key already exists, in which case the existing
 * telemetry is selected instead. Otherwise it wraps the line in a new CustomTelemetry named after
 * the line and resolves that name against the names already in the list. It then appends the
 * telemetry, runs the subclass hook, saves the application context, rebuilds the sidebar tree and
 * selects the new node. Each list access goes through the window's session config.
 */
package com.zendeno.frontend.telemetry.actions;

import com.welneria.framework.gui.BaseAction;
import com.welneria.framework.gui.viewselector.ViewSelector;
import com.zendeno.frontend.views.TelemetryFrame;
import com.zendeno.frontend.views.telemetry.custom.NameCollector;
import com.zendeno.frontend.telemetry.custom.TelemetryNameResolver;
import com.zendeno.session.AppContext;
import com.zendeno.session.telemetry.CustomTelemetry;
import com.zendeno.session.telemetry.TelemetryLine;

import java.util.List;

public abstract class AddTelemetryAction extends BaseAction {
	
	private TelemetryFrame frame;

	public AddTelemetryAction(TelemetryFrame frame) {
		super();
		this.frame = frame;
	}

	protected TelemetryFrame getFrame() {
		return frame;
	}
	
	/**
	 * Callers pass the line chosen by the user; a null line or a duplicate key adds nothing.
	 */
	public void addTelemetry(TelemetryLine chart) {
		// isDuplicate has already selected the existing telemetry when it returns true, so
		// returning here leaves the user on that one.
		if (chart == null || isDuplicate(chart)) {
			return;
		}
		CustomTelemetry telemetry = new CustomTelemetry();
		telemetry.getLines().add(chart);
		telemetry.setName(chart.getName());
		// Names are collected before the new telemetry is appended, so its own name is not among
		// the existing ones it is resolved against.
		notifyOthers(telemetry);
	
		getTelemetries().add(telemetry);
		// Hook for subclasses, run after the telemetry is in the list but before saving.
		onAdded();
		
		AppContext context = AppContext.getInstance();
		context.save();
		frame.rebuildTree();
		// The name is read again here because notifyOthers may have changed it, and selection
		// comes after rebuildTree so the lookup searches the rebuilt sidebar.
		selectTelemetry(telemetry.getName());
	}

	// an existing telemetry with the same key is selected instead of adding a new one
	private boolean isDuplicate(TelemetryLine chart) {
		for (CustomTelemetry telemetry : getTelemetries()) {
			for (TelemetryLine otherChart : telemetry.getLines()) {
				if (otherChart.getKey().equals(chart.getKey())) {
					selectTelemetry(telemetry.getName());
					return true;
				}
			}
		}
		return false;
	}

	private void selectTelemetry(String name) {
		ViewSelector viewSelector = frame.getWindow().getMainPanel().getSidebar();
		// The node is searched for by name only below the sidebar node of the TelemetryFrame
		// class.
		viewSelector.selectNode(viewSelector.findNodeUnder(name, viewSelector.findNodeByClass(TelemetryFrame.class)));
	}

	protected void onAdded() {
	}
	
	private void notifyOthers(CustomTelemetry telemetry) {
		// ExistingNameCollector is filled with every current telemetry name when it is
		// constructed.
		TelemetryNameResolver.applyName(telemetry, new ExistingNameCollector(getTelemetries()));
	}
	
	private List<CustomTelemetry> getTelemetries() {
		// The list comes from the window's session config on each call; addTelemetry appends to it
		// and isDuplicate and the name collector read it.
		return frame.getWindow().getSessionConfig().getCustomTelemetries();
	}
	
	private static class ExistingNameCollector extends NameCollector {

		public ExistingNameCollector(List<CustomTelemetry> telemetries) {
			for (CustomTelemetry telemetry : telemetries) {
				addName(telemetry.getName());
			}
		}
		
	}
}
