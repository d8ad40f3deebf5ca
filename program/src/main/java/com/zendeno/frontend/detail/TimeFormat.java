package com.zendeno.frontend.detail;

import com.zendeno.frontend.ui.detail.metric.MetricType;
import com.zendeno.model.view.CallNodeSettings;
import com.zendeno.session.settings.types.Alignment;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * Formats the values of the views: times (given in microseconds) in the unit of a time scale or,
 * automatically, in the largest unit that keeps at least one digit before the point; sizes in bytes,
 * kB or MB; counts with grouping ("1,234").
 */
public final class TimeFormat {
    /**
     * Fixed to US symbols, so output uses "." and "," whatever the default locale.
     */
    private static final DecimalFormatSymbols SYMBOLS = DecimalFormatSymbols.getInstance(Locale.US);

    private TimeFormat() {
    }

    private static String number(double value, String pattern) {
        // Makes a new DecimalFormat on each call, because DecimalFormat must not be shared between
        // threads.
        return new DecimalFormat(pattern, SYMBOLS).format(value);
    }

    /** The time in the unit; AUTOMATIC picks s, ms or µs. */
    public static void appendTime(StringBuilder sb, long micros, Alignment unit) {
        Alignment scale = unit == null ? Alignment.AUTOMATIC : unit;
        if (scale == Alignment.AUTOMATIC) {
            // The unit is chosen by magnitude, so -2,500 µs is shown as "-2.5 ms".
            long abs = Math.abs(micros);
            // For example, 1,500,000 gives "1.5 s", 2,500 gives "2.5 ms" and 999 gives "999 µs".
            scale = abs >= 1000000 ? Alignment.SECONDS : abs >= 1000 ? Alignment.MILLISECONDS : Alignment.MICROSECONDS;
        }
        switch (scale) {
            case SECONDS:
                sb.append(number(micros / 1e6, "#,##0.###")).append(" s");
                break;
            case MILLISECONDS:
                sb.append(number(micros / 1e3, "#,##0.###")).append(" ms");
                break;
            case NANOSECONDS:
                // The multiplication is done in double, so a large micros value cannot overflow a
                // long.
                sb.append(number(micros * 1000.0, "#,##0")).append(" ns");
                break;
            default:
                sb.append(number(micros, "#,##0")).append(" \u00b5s");
        }
    }

    /** A size in bytes, in kB or MB from 10,000 bytes on. */
    public static void appendSize(StringBuilder sb, long bytes) {
        long abs = Math.abs(bytes);
        // For example, 12,345,678 bytes is shown as "12.3 MB".
        if (abs >= 10000000L) {
            sb.append(number(bytes / 1e6, "#,##0.#")).append(" MB");
        } else if (abs >= 10000L) {
            // For example, 10,000 bytes is shown as "10 kB", while 9,999 stays "9,999 bytes".
            sb.append(number(bytes / 1e3, "#,##0.#")).append(" kB");
        } else {
            sb.append(number(bytes, "#,##0")).append(" bytes");
        }
    }

    /** The value as its metric says: a time in the unit, a size or a count. */
    public static void format(StringBuilder sb, long value, MetricType type, Alignment unit) {
        if (type == MetricType.TIME) {
            appendTime(sb, value, unit);
        } else if (type == MetricType.SIZE) {
            appendSize(sb, value);
        } else {
            // Every metric other than TIME and SIZE, including null, is formatted as a count.
            sb.append(number(value, "#,##0"));
        }
    }

    /** A time with its invocation count as the call node settings show them: "12 ms - 3 inv.". */
    public static void format(long micros, int count, StringBuilder sb, CallNodeSettings settings) {
        appendTime(micros, count, sb, settings);
    }

    public static void appendTime(long micros, int count, StringBuilder sb, Object settings) {
        // Settings that are not CallNodeSettings, including null, give the automatic time scale.
        Alignment unit = settings instanceof CallNodeSettings ? ((CallNodeSettings) settings).getTimeScale() : Alignment.AUTOMATIC;
        appendTime(sb, micros, unit);
        // A negative count suppresses the count part. Settings other than CallNodeSettings always
        // show it.
        if (count >= 0 && (!(settings instanceof CallNodeSettings) || ((CallNodeSettings) settings).isShowInvocationCount())) {
            sb.append(" - ").append(number(count, "#,##0")).append(count == 1 ? " inv." : " inv.");
        }
    }

    public static void append(StringBuilder sb, long value, MetricType type, Object unit) {
        // The unit is an Object here, so this call goes to the Object overload, which works out
        // the unit.
        appendValue(sb, value, type, unit);
    }

    public static void appendFormatted(StringBuilder sb, long value, MetricType type, Object mode) {
        appendValue(sb, value, type, mode);
    }

    public static void appendValue(StringBuilder sb, long value, MetricType type, Alignment unit) {
        format(sb, value, type, unit);
    }

    /**
     * The value with what the caller knows of it: its metric (or a formatter that is one) and the
     * options that hold a time scale; without a metric it is a time.
     */
    public static void appendValue(StringBuilder sb, long value, Object type, Object options) {
        // A type that is not a MetricType, including null, is treated as a time.
        MetricType metric = type instanceof MetricType ? (MetricType) type : MetricType.TIME;
        // Takes the unit from an Alignment or from node settings. Anything else gives automatic.
        Alignment unit = options instanceof Alignment ? (Alignment) options
                : options instanceof CallNodeSettings ? ((CallNodeSettings) options).getTimeScale() : Alignment.AUTOMATIC;
        format(sb, value, metric, unit);
    }
}
