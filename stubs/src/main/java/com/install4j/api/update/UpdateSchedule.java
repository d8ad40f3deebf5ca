// Stand-in for the installer runtime's UpdateSchedule: how often the application checks for updates.
package com.install4j.api.update;

public enum UpdateSchedule {
    DAILY("Daily", 1), WEEKLY("Weekly", 7), MONTHLY("Monthly", 30), NEVER("Never", -1);

    private final String label;
    private final int days;

    UpdateSchedule(String label, int days) {
        this.label = label;
        this.days = days;
    }

    int getDays() {
        return days;
    }

    @Override
    public String toString() {
        return label;
    }
}
