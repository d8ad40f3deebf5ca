package layout.util;

import java.util.logging.Level;

/** Messages of the layout classes, written to the "layout" logger; level 0 is information, higher levels are detail. */
public final class Logger {
    private static final java.util.logging.Logger LOGGER = java.util.logging.Logger.getLogger("layout");

    private Logger() {
    }

    public static void log(Object message) { log(0, message); }

    public static void log(int level, Object message) {
        LOGGER.log(level <= 0 ? Level.INFO : Level.FINE, String.valueOf(message));
    }
}
