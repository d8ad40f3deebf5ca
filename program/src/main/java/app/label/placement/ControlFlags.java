package app.label.placement;

/**
 * The flag that the label placers read to cut their loops short. Nothing sets it, so it stays
 * false and every loop runs to its end.
 */
final class ControlFlags {
    /**
     * Static, so one value is shared by every placer in the package.
     */
    static boolean shortcutCompute;

    private ControlFlags() {
    }
}
