package com.zendeno.session;

/**
 * The groups that the built-in probes are shown and recorded in. Custom probes belong to PROBES.
 */
public enum RecordingKind {
    /**
     * The icon name also forms the group's help id, so renaming it changes the help topic as well
     * as the icon.
     */
    DATABASES("Database", "Probes for databases and persistence frameworks", "databases"),
    PROBES("JEE & Probe", "Probes for JEE technologies, custom probes and other events", "probes");

    private final String displayName;
    private final String description;
    private final String iconName;

    RecordingKind(String displayName, String description, String iconName) {
        this.displayName = displayName;
        this.description = description;
        this.iconName = iconName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getDescription() {
        return description;
    }

    public String getIconName() {
        return iconName;
    }

    /**
     * The help topic of the group's page, beside the custom probes' "zendeno.sessions.probes.custom".
     */
    public String getHelpId() {
        // For DATABASES this gives "zendeno.sessions.probes.databases".
        return "zendeno.sessions.probes." + iconName;
    }

    /**
     * True for the group that holds the custom probes.
     */
    public boolean isCustom() {
        return this == PROBES;
    }
}
