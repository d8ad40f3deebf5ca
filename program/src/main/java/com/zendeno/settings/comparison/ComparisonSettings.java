package com.zendeno.settings.comparison;

import com.zendeno.session.SessionEvent;
import com.zendeno.session.SettingsBase;
import com.zendeno.session.SettingsListener;
import com.zendeno.session.ViewFilters;
import com.zendeno.session.settings.TelemetryOptions;
import com.zendeno.session.settings.comparison.ComparisonOptions;
import com.zendeno.session.settings.comparison.FilterOptions;
import com.zendeno.session.settings.comparison.HotSpotOptions;
import com.zendeno.session.settings.comparison.SessionOptions;
import com.zendeno.session.settings.comparison.ViewOptions;

import java.util.LinkedList;

import org.jdom2.Element;

/**
 * Settings for the comparison views; all view option groups are stored in one nested element so
 * they can be read back together.
 */
public class ComparisonSettings extends SettingsBase {
	private static final String COMPARISON_SETTINGS = "comparisonSettings";
	private static final String VIEW_SETTINGS = "viewSettings";
	private static final String TELEMETRY = "telemetry";
	private static final String CPU_HOT_SPOTS = "cpuHotSpots";
	private static final String PROBE_HOT_SPOTS = "probeHotSpots";
	
	private TelemetryOptions sessionOptions;
	private ViewOptions filters;
	private ComparisonOptions extraOptions;
	private HotSpotOptions cpuHotSpots;
	private HotSpotOptions probeHotSpots;
	private FilterOptions filterOptions;
	private SessionOptions sessionOpts;
	private ViewFilters viewFilters;
	/**
	 * Listeners are notified in the order they were added.
	 */
	private LinkedList<SettingsListener> listeners = new LinkedList<SettingsListener>();

	public ComparisonSettings() {
		sessionOptions = new TelemetryOptions(TELEMETRY);
		filters = new ViewOptions();
		extraOptions = new ComparisonOptions();
		cpuHotSpots = new HotSpotOptions(CPU_HOT_SPOTS);
		probeHotSpots = new HotSpotOptions(PROBE_HOT_SPOTS);
		filterOptions = new FilterOptions();
		sessionOpts = new SessionOptions();
		viewFilters = new ViewFilters();
	}

	public void addListener(SettingsListener settingsListener) {
		listeners.addLast(settingsListener);
	}
	
	public void removeListener(SettingsListener settingsListener) {
		listeners.remove(settingsListener);
	}

	public void fireAdded(String panelClass) {
		SessionEvent event = new SessionEvent(this, panelClass);
		
		// Listeners must not add or remove listeners while being notified, as the list is iterated
		// directly.
		for (SettingsListener listener:listeners) {
			listener.onAdded(event);
		}
	}

	public void fireRemoved(String panelClass) {
		SessionEvent event = new SessionEvent(this, panelClass);

		for (SettingsListener listener:listeners) {
			listener.onRemoved(event);
		}
	}

	public TelemetryOptions getTelemetryOptions() {
		return sessionOptions;
	}

	public ViewOptions getViewOptions() {
		return filters;
	}

	public ComparisonOptions getComparisonOptions() {
		return extraOptions;
	}

	public HotSpotOptions getCpuHotSpots() {
		return cpuHotSpots;
	}

	public HotSpotOptions getProbeHotSpots() {
		return probeHotSpots;
	}

	public SessionOptions getSessionOptions() {
		return sessionOpts;
	}
	
	public FilterOptions getFilters() {
		return filterOptions;
	}

	public ViewFilters getExtraOptions() {
		return viewFilters;
	}

	@Override
	public void writeSettings(Element parent) {
		// Layout: comparisonSettings holds viewSettings with the option groups, plus the view
		// filters directly under comparisonSettings.
		Element modelElement = new Element(COMPARISON_SETTINGS);
		Element viewElement = new Element(VIEW_SETTINGS);
		sessionOptions.writeSettings(viewElement);
		filters.writeSettings(viewElement);
		extraOptions.writeSettings(viewElement);
		cpuHotSpots.writeSettings(viewElement);
		probeHotSpots.writeSettings(viewElement);
		filterOptions.writeSettings(viewElement);
		sessionOpts.writeSettings(viewElement);
		modelElement.addContent(viewElement);
		viewFilters.writeSettings(modelElement);
		parent.addContent(modelElement);
	}

	@Override
	public void readSettings(Element parent) {
		Element modelElement = parent.getChild(COMPARISON_SETTINGS);

		// With no stored element, every option keeps its current value.
		if (modelElement == null) {
			return;
		}
		
		Element viewElement = modelElement.getChild(VIEW_SETTINGS);
		
		// A missing viewSettings element leaves those options unchanged, but view filters are
		// still read.
		if (viewElement != null) {
			sessionOptions.readSettings(viewElement);
			filters.readSettings(viewElement);
			extraOptions.readSettings(viewElement);
			cpuHotSpots.readSettings(viewElement);
			probeHotSpots.readSettings(viewElement);
			filterOptions.readSettings(viewElement);
			sessionOpts.readSettings(viewElement);
		}
		viewFilters.readSettings(modelElement);
	}
}
