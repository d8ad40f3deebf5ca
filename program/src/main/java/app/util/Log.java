package app.util;

import java.util.logging.Logger;

/** Messages of the graph library, written to the "app" logger. */
public final class Log {
    static final Logger LOGGER = Logger.getLogger("app");

    private Log() {
    }

    public static void info(Object message) { LOGGER.info(String.valueOf(message)); }

    /**
     * Writes at warning level, while info writes at info level.
     */
    public static void log(Object message) { LOGGER.warning(String.valueOf(message)); }
}
