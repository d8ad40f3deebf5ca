package app.util;

/** The version of the graph library. */
public final class LibraryVersion {

    private LibraryVersion() {
    }

    /** The implementation version in the manifest of the jar that holds the library, or "" without one. */
    public static String get() {
        String version = LibraryVersion.class.getPackage().getImplementationVersion();
        // Null when the manifest has no implementation version, for example when run from class
        // folders.
        return version == null ? "" : version;
    }
}
