package com.zendeno.frontend.ui.detail;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * The units a time column shows its times in. The times come in ticks of a microsecond (a
 * bookmark's 10 ms units times 10000).
 */
public final class TimeUnits {
    private TimeUnits() {
    }

    public enum Unit {
        MICROSECONDS(1L, "\u00b5s"),
        MILLISECONDS(1000L, "ms"),
        SECONDS(1000000L, "s");

        /**
         * Ticks (microseconds) per unit: 1, 1000 or 1000000.
         */
        private final long ticks;
        private final String symbol;

        Unit(long ticks, String symbol) {
            this.ticks = ticks;
            this.symbol = symbol;
        }

        /**
         * The time in this unit with up to three decimals; with grouping, the digits before the point
         * are grouped by thousands; with the symbol, the unit's symbol follows after a space.
         */
        public String format(long timeTicks, boolean grouping, boolean withSymbol) {
            // US symbols, so the point is always '.' and the grouping mark ',' whatever the
            // default locale.
            DecimalFormat format = new DecimalFormat(grouping ? "#,##0.###" : "0.###", DecimalFormatSymbols.getInstance(Locale.US));
            // The cast keeps the fraction that long division would drop: 1234567 ticks in
            // MILLISECONDS give "1,234.567 ms" with grouping, "1234.567" without.
            String text = format.format((double) timeTicks / ticks);
            return withSymbol ? text + " " + symbol : text;
        }
    }
}
