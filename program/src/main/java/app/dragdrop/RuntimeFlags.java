package app.dragdrop;

/** A flag that the navigation component reads to swap its zoom icons and tips; it stays 0. */
final class RuntimeFlags {
    /**
     * Static, so all views share it; it starts at 0.
     */
    static int mode;

    private RuntimeFlags() {
    }
}
