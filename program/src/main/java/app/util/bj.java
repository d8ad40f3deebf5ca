package app.util;

/** The version of the graph library. */
public final class bj {

    private bj() {
    }

    /** The implementation version in the manifest of the jar that holds the library, or "" without one. */
    public static String a() {
        String version = bj.class.getPackage().getImplementationVersion();
        return version == null ? "" : version;
    }
}
