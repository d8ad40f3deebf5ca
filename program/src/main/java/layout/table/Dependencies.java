package layout.table;

import app.table.OptionItem;
import app.table.Settings;

import java.util.ArrayList;
import java.util.List;

/**
 * Which options of one settings object are in use depending on the value of others: an option
 * made dependent is enabled only while each of its sources holds the value given for it. The state
 * is kept in the item's attribute {@link #ATTRIBUTE_ENABLED} (a Boolean) and follows every value
 * change of a source.
 */
public class Dependencies {

    /** The attribute of an option item that tells whether the item is in use. */
    public static final String ATTRIBUTE_ENABLED = "Dependencies.ATTRIBUTE_ENABLED";

    private final Settings settings;

    /** The conditions: source, value, target. */
    private final List<Object[]> conditions = new ArrayList<>();

    public Dependencies(Settings settings) {
        this.settings = settings;
    }

    public Settings getSettings() {
        return settings;
    }

    /** Enables target only while source holds value. */
    public void enable(Option source, Object value, Option target) {
        conditions.add(new Object[] {source, value, target});
        // Each call adds one more listener, and each listener re-evaluates every condition.
        source.getItem().addPropertyChangeListener(OptionItem.VALUE, e -> update());
        // The hints are set right away, not only on the next value change.
        update();
    }

    /** Whether the option is in use under the present values of its sources. */
    public boolean isEnabled(Option option) {
        for (Object[] c : conditions) {
            // Every condition on the target must hold. A target with no conditions counts as
            // enabled.
            if (c[2] == option && !equal(((Option) c[0]).getValue(), c[1])) {
                return false;
            }
        }
        return true;
    }

    private void update() {
        for (Object[] c : conditions) {
            Option target = (Option) c[2];
            target.setHint(ATTRIBUTE_ENABLED, isEnabled(target));
        }
    }

    private static boolean equal(Object a, Object b) {
        // A null source value matches only a null expected value.
        return a == null ? b == null : a.equals(b);
    }
}
