package com.zendeno.agent.probe.structures;

import com.zendeno.api.agent.probe.ProbeMetaData;
import com.zendeno.api.agent.probe.Unit;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The agent's {@link ProbeMetaData}: name, description, what the probe records, and the
 * telemetries that it derives from its event types. Two metadata objects are equal when all of
 * this is equal, which identifies a custom probe across registrations.
 */
public class MetaDataImpl implements ProbeMetaData {
    private final String name;
    private String description;
    private boolean payload;
    private boolean events;
    private boolean telemetry;
    private String[] customTypeNames;
    /**
     * Kept in the order added; getTelemetries relies on that order to group consecutive
     * definitions.
     */
    private final List<TelemetryDefinition> telemetries = new ArrayList<TelemetryDefinition>();
    /**
     * Applies to definitions added after startTelemetryGroup; null until a group is started.
     */
    private String telemetryGroup;
    private boolean stackedGroup;

    public MetaDataImpl(String name) {
        this.name = name;
    }

    public ProbeMetaData description(String description) {
        this.description = description;
        return this;
    }

    public ProbeMetaData payload(boolean payload) {
        this.payload = payload;
        return this;
    }

    public ProbeMetaData events(boolean events) {
        this.events = events;
        return this;
    }

    public ProbeMetaData telemetry(boolean telemetry) {
        this.telemetry = telemetry;
        return this;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public boolean isPayload() {
        return payload;
    }

    public boolean isEvents() {
        return events;
    }

    public boolean isTelemetry() {
        return telemetry;
    }

    public void startTelemetryGroup(String title) {
        startTelemetryGroup(title, false);
    }

    /**
     * @param stacked whether the telemetries of the group are drawn stacked
     */
    public void startTelemetryGroup(String title, boolean stacked) {
        telemetryGroup = title;
        stackedGroup = stacked;
    }

    /**
     * A telemetry of the number of events with one of the given types.
     *
     * @param id the short ID under which the telemetry is stored
     * @param visible whether the telemetry is shown by default
     */
    public void addCountTelemetry(String title, int[] eventTypes, String id, boolean visible) {
        // The current group and its stacked flag are copied in, so a later startTelemetryGroup
        // leaves this definition as it is.
        telemetries.add(new TelemetryDefinition(false, telemetryGroup, stackedGroup, title, eventTypes, id, visible));
    }

    /**
     * A telemetry of the average duration of the events with one of the given types.
     */
    public void addAverageDurationTelemetry(String title, int[] eventTypes, String id, boolean visible) {
        telemetries.add(new TelemetryDefinition(true, telemetryGroup, stackedGroup, title, eventTypes, id, visible));
    }

    /**
     * Names of the probe's event types, by type number.
     */
    public void customTypeNames(String... names) {
        // Kept as passed; equals compares it by content.
        customTypeNames = names;
    }

    /**
     * A telemetry of values that the probe reports itself, in the group that was started last;
     * its title is its id.
     */
    public void addCustomTelemetry(String title, Unit unit, float factor) {
        // Has no event types and is always visible.
        telemetries.add(new TelemetryDefinition(false, telemetryGroup, stackedGroup, title, new int[0], title, true));
    }

    public String[] getCustomTypeNames() {
        return customTypeNames;
    }

    public List<TelemetryDefinition> getTelemetryDefinitions() {
        return telemetries;
    }

    /**
     * The telemetries as the GUI lists them: each group, then its lines. A definition starts a new
     * group when its group title differs from the one before.
     */
    public List<Telemetry> getTelemetries() {
        List<Telemetry> result = new ArrayList<Telemetry>();
        // A null group title becomes the text "null", so definitions without a group share one
        // group row.
        String group = null;
        int subIndex = 0;
        for (TelemetryDefinition definition : telemetries) {
            if (subIndex == 0 || !String.valueOf(definition.group).equals(group)) {
                group = String.valueOf(definition.group);
                // A group row uses its title as name, title and id.
                result.add(new Telemetry(group, group, group, 0, definition.stacked));
                subIndex = 0;
            }
            subIndex++;
            result.add(new Telemetry(definition.title, definition.title, definition.id, subIndex, definition.stacked));
        }
        return result;
    }

    public boolean equals(Object o) {
        if (!(o instanceof MetaDataImpl)) {
            return false;
        }
        MetaDataImpl other = (MetaDataImpl)o;
        // Descriptions go through String.valueOf, so two null descriptions are equal.
        return name.equals(other.name) && String.valueOf(description).equals(String.valueOf(other.description))
                && payload == other.payload && events == other.events && telemetry == other.telemetry
                && Arrays.equals(customTypeNames, other.customTypeNames) && telemetries.equals(other.telemetries);
    }

    public int hashCode() {
        // Uses only fields that equals also compares, so equal objects hash alike.
        return name.hashCode() * 31 + telemetries.hashCode();
    }

    /**
     * A telemetry of the probe, in the group that was started last.
     */
    public static class TelemetryDefinition {
        public final boolean averageDuration;
        public final String group;
        public final boolean stacked;
        public final String title;
        /**
         * Stored as passed, not copied; equals compares it by content.
         */
        public final int[] eventTypes;
        public final String id;
        public final boolean visible;

        TelemetryDefinition(boolean averageDuration, String group, boolean stacked, String title, int[] eventTypes, String id, boolean visible) {
            this.averageDuration = averageDuration;
            this.group = group;
            this.stacked = stacked;
            this.title = title;
            this.eventTypes = eventTypes;
            this.id = id;
            this.visible = visible;
        }

        public boolean equals(Object o) {
            if (!(o instanceof TelemetryDefinition)) {
                return false;
            }
            TelemetryDefinition other = (TelemetryDefinition)o;
            // Leaves out stacked and visible, so definitions differing only there are equal.
            return averageDuration == other.averageDuration && String.valueOf(group).equals(String.valueOf(other.group))
                    && title.equals(other.title) && Arrays.equals(eventTypes, other.eventTypes) && id.equals(other.id);
        }

        public int hashCode() {
            // Uses only the id, which equals also compares.
            return id.hashCode();
        }
    }
}
