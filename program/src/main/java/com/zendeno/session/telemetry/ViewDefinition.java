package com.zendeno.session.telemetry;

import com.zendeno.agent.sampler.Sampler;

import java.util.ArrayList;
import java.util.List;

/**
 * A view of the telemetry group that a session defines: one for each of its custom telemetries,
 * titled by the telemetry's name, whose items are its lines (the series the agent samples in the
 * telemetry's group, once per sampling interval). All of them are of one category, so that a view
 * whose telemetry was removed or renamed is reused for another one.
 */
public class ViewDefinition {
    /** The category of the views of custom telemetries. */
    public static final String CATEGORY = CustomTelemetry.ELEMENT_NAME;

    private final CustomTelemetry telemetry;

    public ViewDefinition(CustomTelemetry telemetry) {
        this.telemetry = telemetry;
    }

    public String getCategory() {
        return CATEGORY;
    }

    public String getTitle() {
        // The title follows the telemetry's current name, including a name given by a rename.
        return telemetry.getName();
    }

    /**
     * A new list on each call, in line order, built from the current line names.
     */
    public List<String> getItemNames() {
        List<String> names = new ArrayList<>();
        for (TelemetryLine line : telemetry.getLines()) {
            names.add(line.getName());
        }
        return names;
    }

    /** Whether the user defined the telemetry (which a custom telemetry always is). */
    public boolean isCustom() {
        return true;
    }

    /** The most values the view keeps; 0: no limit of its own. */
    public int getLimit() {
        return 0;
    }

    /**
     * Every custom telemetry view shares this one Settings object.
     */
    public Settings getSettings() {
        return Settings.SAMPLED;
    }

    /** How the telemetry is sampled. */
    public static class Settings {
        /**
         * The interval is Sampler.INTERVAL, read once when the class is initialized.
         */
        static final Settings SAMPLED = new Settings(Sampler.INTERVAL);

        private final long interval;

        Settings(long interval) {
            this.interval = interval;
        }

        /** The sampling interval in milliseconds. */
        public long getInterval() {
            return interval;
        }
    }
}
