/*
 * Groups the option sets of the comparison views into one settings object that writes them to and
 * reads them from a comparisonSettings element, and tells registered listeners when a panel is
 * added or removed. The constructor creates each option group, and the getters hand out those same
 * instances, so callers change them in place. writeSettings and readSettings visit the groups in
 * the same order, and each group must be read from the element it was written to.
 */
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
	/**
	 * readSettings finds stored data only under these exact names; if a name changes, older stored
	 * settings are not found and every option keeps its current value.
	 */
	private static final String COMPARISON_SETTINGS = "comparisonSettings";
	private static final String VIEW_SETTINGS = "viewSettings";
	private static final String TELEMETRY = "telemetry";
	/**
	 * The CPU and probe hot spot groups use the same class and differ only in the name given to
	 * their constructor.
	 */
	private static final String CPU_HOT_SPOTS = "cpuHotSpots";
	private static final String PROBE_HOT_SPOTS = "probeHotSpots";
	
	private TelemetryOptions telemetryOptions;
	private ViewOptions viewOptions;
	private ComparisonOptions comparisonOptions;
	private HotSpotOptions cpuHotSpots;
	private HotSpotOptions probeHotSpots;
	private FilterOptions filterOptions;
	private SessionOptions sessionOptions;
	private ViewFilters viewFilters;
	/**
	 * Listeners are notified in the order they were added.
	 */
	private LinkedList<SettingsListener> listeners = new LinkedList<SettingsListener>();

	public ComparisonSettings() {
		// Only the telemetry and hot spot groups take a name; the others are built without one.
		telemetryOptions = new TelemetryOptions(TELEMETRY);
		viewOptions = new ViewOptions();
		comparisonOptions = new ComparisonOptions();
		cpuHotSpots = new HotSpotOptions(CPU_HOT_SPOTS);
		probeHotSpots = new HotSpotOptions(PROBE_HOT_SPOTS);
		filterOptions = new FilterOptions();
		sessionOptions = new SessionOptions();
		viewFilters = new ViewFilters();
	}

	public void addListener(SettingsListener settingsListener) {
		listeners.addLast(settingsListener);
	}
	
	/**
	 * LinkedList.remove drops only the first equal entry, so a listener added twice is still
	 * notified once after one removal; removing an unknown listener changes nothing.
	 */
	public void removeListener(SettingsListener settingsListener) {
		listeners.remove(settingsListener);
	}

	public void fireAdded(String panelClass) {
		// One event is built and the same object is passed to every listener in turn.
		SessionEvent event = new SessionEvent(this, panelClass);
		
		// Listeners must not add or remove listeners while being notified, as the list is iterated
		// directly.
		for (SettingsListener listener:listeners) {
			listener.onAdded(event);
		}
	}

	/**
	 * Same order and same rule against changing the list during notification as in fireAdded.
	 */
	public void fireRemoved(String panelClass) {
		SessionEvent event = new SessionEvent(this, panelClass);

		for (SettingsListener listener:listeners) {
			listener.onRemoved(event);
		}
	}

	public TelemetryOptions getTelemetryOptions() {
		return telemetryOptions;
	}

	public ViewOptions getViewOptions() {
		return viewOptions;
	}

	public ComparisonOptions getComparisonOptions() {
		return comparisonOptions;
	}

	public HotSpotOptions getCpuHotSpots() {
		return cpuHotSpots;
	}

	public HotSpotOptions getProbeHotSpots() {
		return probeHotSpots;
	}

	public SessionOptions getSessionOptions() {
		return sessionOptions;
	}
	
	public FilterOptions getFilters() {
		return filterOptions;
	}

	public ViewFilters getViewFilters() {
		return viewFilters;
	}

	@Override
	public void writeSettings(Element parent) {
		// Layout: comparisonSettings holds viewSettings with the option groups, plus the view
		// filters directly under comparisonSettings.
		Element modelElement = new Element(COMPARISON_SETTINGS);
		Element viewElement = new Element(VIEW_SETTINGS);
		telemetryOptions.writeSettings(viewElement);
		viewOptions.writeSettings(viewElement);
		comparisonOptions.writeSettings(viewElement);
		cpuHotSpots.writeSettings(viewElement);
		probeHotSpots.writeSettings(viewElement);
		filterOptions.writeSettings(viewElement);
		sessionOptions.writeSettings(viewElement);
		modelElement.addContent(viewElement);
		// View filters are written straight into modelElement after viewSettings, not into
		// viewElement.
		viewFilters.writeSettings(modelElement);
		// modelElement is attached to the parent only after all its content is in place.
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
			telemetryOptions.readSettings(viewElement);
			viewOptions.readSettings(viewElement);
			comparisonOptions.readSettings(viewElement);
			cpuHotSpots.readSettings(viewElement);
			probeHotSpots.readSettings(viewElement);
			filterOptions.readSettings(viewElement);
			sessionOptions.readSettings(viewElement);
		}
		// Read from modelElement to match where writeSettings put them; reading them from
		// viewElement would find nothing.
		viewFilters.readSettings(modelElement);
	}
}
