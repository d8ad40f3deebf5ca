package app.table;

import java.awt.Color;

/**
 * An option with a Color value. Its cell opens a popup with the palette, the colours chosen last
 * and a button for the colour dialog, as the item enables them, or the colour dialog alone when
 * it enables none. With the attribute "ColorOptionItem.ATTRIBUTE_ALLOW_TEXT_INPUT" set to
 * Boolean.TRUE the colour is typed as text in the item's notation instead.
 */
public class ColorOptionItem extends OptionItem {

    /** {@link ColorFormat#HEX} (the default) or {@link ColorFormat#RGB}. */
    public static final String ATTRIBUTE_COLOR_NOTATION = "ColorOptionItem.ATTRIBUTE_COLOR_NOTATION";

    /** {@link ColorFormat#NO_ALPHA} (the default) or {@link ColorFormat#WITH_ALPHA}. */
    public static final String ATTRIBUTE_ALPHA_NOTATION = "ColorOptionItem.ATTRIBUTE_ALPHA_NOTATION";

    /** Boolean.FALSE takes the palette out of the popup. */
    public static final String ATTRIBUTE_PALETTE_ENABLED = "ColorOptionItem.ATTRIBUTE_PALETTE_ENABLED";

    /** Boolean.TRUE puts the colours chosen last into the popup. */
    public static final String ATTRIBUTE_RECENT_COLORS_ENABLED = "ColorOptionItem.ATTRIBUTE_RECENT_COLORS_ENABLED";

    /** Boolean.FALSE takes the button for the colour dialog out of the popup. */
    public static final String ATTRIBUTE_CUSTOM_COLORS_ENABLED = "ColorOptionItem.ATTRIBUTE_CUSTOM_COLORS_ENABLED";

    public ColorOptionItem(String name, Color value) {
        super(name, value);
    }

    public boolean isPaletteEnabled() {
        // Enabled unless set to Boolean.FALSE, so the palette is there by default.
        return !Boolean.FALSE.equals(getAttribute(ATTRIBUTE_PALETTE_ENABLED));
    }

    public boolean isRecentColorsEnabled() {
        // Off unless set to Boolean.TRUE, unlike the palette and the dialog button.
        return Boolean.TRUE.equals(getAttribute(ATTRIBUTE_RECENT_COLORS_ENABLED));
    }

    public boolean isCustomColorsEnabled() {
        // Enabled unless Boolean.FALSE. With all three parts off, the cell opens the colour dialog
        // alone.
        return !Boolean.FALSE.equals(getAttribute(ATTRIBUTE_CUSTOM_COLORS_ENABLED));
    }

    public static Object getColorNotation(OptionItem item) {
        Object notation = item.getAttribute(ATTRIBUTE_COLOR_NOTATION);
        // Any non-null attribute is passed on; ColorFormat treats anything but RGB as hex.
        return notation != null ? notation : ColorFormat.HEX;
    }

    public static Object getAlphaNotation(OptionItem item) {
        Object notation = item.getAttribute(ATTRIBUTE_ALPHA_NOTATION);
        // Likewise, anything but WITH_ALPHA leaves alpha out.
        return notation != null ? notation : ColorFormat.NO_ALPHA;
    }
}
