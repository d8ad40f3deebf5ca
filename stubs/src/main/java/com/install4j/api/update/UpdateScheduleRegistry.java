// Stand-in for the installer runtime's UpdateScheduleRegistry: keeps the update schedule and the time of the last
// check in the user preferences and tells whether a check is due.
package com.install4j.api.update;

import java.util.concurrent.TimeUnit;
import java.util.prefs.Preferences;

public class UpdateScheduleRegistry {
    private static final Preferences PREFS = Preferences.userNodeForPackage(UpdateScheduleRegistry.class);

    public static UpdateSchedule getUpdateSchedule() {
        return UpdateSchedule.valueOf(PREFS.get("schedule", UpdateSchedule.WEEKLY.name()));
    }

    public static void setUpdateSchedule(UpdateSchedule schedule) {
        PREFS.put("schedule", schedule.name());
    }

    /** True if the schedule asks for a check now; the time of this check is then recorded. */
    public static boolean checkAndReset() {
        UpdateSchedule schedule = getUpdateSchedule();
        long now = System.currentTimeMillis();
        if (schedule.getDays() < 0 || now - PREFS.getLong("lastCheck", 0) < TimeUnit.DAYS.toMillis(schedule.getDays())) {
            return false;
        }
        PREFS.putLong("lastCheck", now);
        return true;
    }
}
