package com.zendeno.frontend.views.common.format;

import com.zendeno.frontend.detail.TimeFormat;
import com.zendeno.session.settings.types.Alignment;

/**
 * Writes a point on a time axis (microseconds since the start of the recording) as "1:02:03.456"
 * (hours only from one hour on).
 */
public final class TimeFormatter {
    private TimeFormatter() {
    }

    public static String format(long micros, Object window) {
        // Negative times count as 0. Division truncates, so the microseconds below a whole
        // millisecond are dropped.
        long millis = Math.max(0, micros / 1000);
        long hours = millis / 3600000;
        long minutes = millis / 60000 % 60;
        long seconds = millis / 1000 % 60;
        String text = String.format("%d:%02d.%03d", minutes, seconds, millis % 1000);
        // Minutes get a leading zero only after hours. For example, 3,723,456,000 µs gives
        // "1:02:03.456", and 63,456,000 µs gives "1:03.456".
        return hours > 0 ? hours + ":" + (minutes < 10 ? "0" : "") + text : text;
    }

    /** A duration in its automatic unit. */
    public static String formatDuration(long micros) {
        StringBuilder sb = new StringBuilder();
        TimeFormat.appendTime(sb, micros, Alignment.AUTOMATIC);
        return sb.toString();
    }
}
