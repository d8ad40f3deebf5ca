package app.layout.hier;

/** The spacing settings of a group node: the room it keeps between its border and its members. */
public class GroupSettings {
    private final double insets;

    /**
     * No range is checked; the value is stored as given.
     */
    public GroupSettings(double insets) {
        this.insets = insets;
    }

    public double getInsets() { return insets; }
}
