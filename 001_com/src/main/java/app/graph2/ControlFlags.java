package app.graph2;

/**
 * Flags that the algorithms of this package read to stop their loops early. Nothing sets them, so
 * they stay 0 and every loop runs to its end.
 */
final class ControlFlags {
    static int flag;
    static int stop;

    private ControlFlags() {
    }
}
