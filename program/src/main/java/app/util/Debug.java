package app.util;

/** Trace messages of the graph library, at the fine level of the "app" logger. */
public final class Debug {

    private Debug() {
    }

    /**
     * A null message is logged as "null".
     */
    public static void trace(Object message) { Log.LOGGER.fine(String.valueOf(message)); }
}
