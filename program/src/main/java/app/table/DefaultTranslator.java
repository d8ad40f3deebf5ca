package app.table;

import java.util.Map;

/**
 * A translator without texts of its own: each key is its own text. With the fallback enabled it
 * gives the English texts of the editors' own keys (the dialog buttons).
 */
public class DefaultTranslator implements Translator {

    private static final Map<String, String> FALLBACK = Map.of(
            "OK_ACTION.NAME", "OK",
            "CANCEL_ACTION.NAME", "Cancel",
            ColorPalettePopup.MORE_COLORS, "More Colors...");

    private boolean fallbackEnabled;

    public void setFallbackEnabled(boolean fallbackEnabled) {
        this.fallbackEnabled = fallbackEnabled;
    }

    public String translate(String key) {
        // Keys outside the fallback, and all keys with it off, come back unchanged; callers
        // compare the result with the key.
        String text = fallbackEnabled ? FALLBACK.get(key) : null;
        return text != null ? text : key;
    }
}
