package layout.graph.data;

/** Keys of data providers that several layouts read. */
public final class DataKeys {
    /** Marks the nodes whose layout is suspended: the overlap resolver leaves them where they are. */
    public static final Object SUSPENDED_KEY = "layout.graph.data.DataKeys.SUSPENDED_KEY";

    /**
     * Holds constants only and is not instantiated.
     */
    private DataKeys() {
    }
}
