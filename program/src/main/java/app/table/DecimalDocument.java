package app.table;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/** The document of decimal fields: it takes digits, signs and the decimal separator of its format, any text when lenient. */
public class DecimalDocument extends IntegerDocument {

    private DecimalFormatSymbols symbols;

    public DecimalDocument(Locale locale) {
        setFormat(createFormat(locale));
    }

    /** The format of decimal numbers in the locale (the default one for null): no grouping, all fraction digits, parsed to BigDecimal. */
    public static DecimalFormat createFormat(Locale locale) {
        DecimalFormat format = new DecimalFormat("0.#", DecimalFormatSymbols.getInstance(locale != null ? locale : Locale.getDefault()));
        // The pattern gives no grouping and no trailing zeros; 340 fraction digits keep the
        // smallest doubles from rounding to 0.
        format.setMaximumFractionDigits(340);
        // BigDecimal keeps the typed digits exact for the bounds check in DecimalConverter.
        format.setParseBigDecimal(true);
        return format;
    }

    public void setFormat(DecimalFormat format) {
        symbols = format.getDecimalFormatSymbols();
    }

    protected boolean accepts(int c) {
        // Single characters only, so the order and count of signs and separators are left to
        // parsing.
        return super.accepts(c) || c == symbols.getDecimalSeparator() || c == symbols.getMinusSign();
    }
}
