package app.table;

import app.util.StringConverter;

import java.awt.Color;

/**
 * The text of colours: "#RRGGBB" ({@link #HEX}) or "r, g, b" ({@link #RGB}), with the alpha
 * added ("#RRGGBBAA", "r, g, b, a") under {@link #WITH_ALPHA}. Text in either notation, with or
 * without alpha, is read back.
 */
public class ColorFormat implements StringConverter {

    public static final String HEX = "hex";

    public static final String RGB = "rgb";

    public static final String NO_ALPHA = "none";

    public static final String WITH_ALPHA = "alpha";

    private final Object colorNotation;

    private final Object alphaNotation;

    public ColorFormat(Object colorNotation, Object alphaNotation) {
        this.colorNotation = colorNotation;
        this.alphaNotation = alphaNotation;
    }

    /** The colour's text in the notations; "" for null. */
    public static String format(Color color, Object colorNotation, Object alphaNotation) {
        if (color == null) {
            return "";
        }
        // Only WITH_ALPHA adds alpha; any other notation, null too, leaves it out.
        boolean alpha = WITH_ALPHA.equals(alphaNotation);
        // Any notation other than RGB gives hex.
        if (RGB.equals(colorNotation)) {
            return color.getRed() + ", " + color.getGreen() + ", " + color.getBlue() + (alpha ? ", " + color.getAlpha() : "");
        }
        // Alpha is always passed but used only by the four-part pattern.
        return String.format(alpha ? "#%02X%02X%02X%02X" : "#%02X%02X%02X",
                             color.getRed(), color.getGreen(), color.getBlue(), color.getAlpha());
    }

    /** @throws IllegalArgumentException for text in neither notation or with parts out of 0..255 */
    public static Color parse(String text) {
        String t = text.trim();
        // Seven characters are "#RRGGBB", nine "#RRGGBBAA"; other lengths go on to the comma form.
        if (t.startsWith("#") && (t.length() == 7 || t.length() == 9)) {
            long rgb = Long.parseLong(t.substring(1), 16);
            // Color wants AARRGGBB, so the alpha byte moves to the top: "#FF000080" gives
            // 0x80FF0000, red at alpha 128.
            return t.length() == 7 ? new Color((int) rgb) : new Color((int) (rgb >> 8 | (rgb & 0xFF) << 24), true);
        }
        // Spaces around commas are allowed: "255 , 0,0" gives three parts.
        String[] parts = t.split("\\s*,\\s*");
        if (parts.length != 3 && parts.length != 4) {
            throw new IllegalArgumentException("not a colour: " + text);
        }
        // Color's constructor throws IllegalArgumentException for parts out of 0..255; a missing
        // alpha means opaque.
        return new Color(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]),
                         parts.length == 4 ? Integer.parseInt(parts[3]) : 255);
    }

    public String toText(Object value, Class type) {
        return format(ItemUtil.toColor(value), colorNotation, alphaNotation);
    }

    public Object fromText(String text, Class type) {
        return parse(text);
    }
}
