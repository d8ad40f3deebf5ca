package com.zendeno.cli;

/**
 * A command line option for the usage text: its name, the form of its value (null for a switch without value)
 * and a description, which may span several lines.
 */
public class CliOption {
    private final String name;
    private final String value;
    private final String description;

    /**
     * A switch: its value form is null.
     */
    public CliOption(String name, String description) {
        this(name, null, description);
    }

    public CliOption(String name, String value, String description) {
        this.name = name;
        // May hold line breaks; the usage text spans them.
        this.value = value;
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public String getValue() {
        return value;
    }

    public String getDescription() {
        return description;
    }
}
