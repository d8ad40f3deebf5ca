package app.table;

/** An option with a Boolean value, shown as a check box. */
public class BoolOptionItem extends OptionItem {

    public BoolOptionItem(String name, boolean value) {
        super(name, value);
    }

    /**
     * Null stays null, an undefined value, instead of turning into false.
     */
    protected Object toValue(Object value) {
        return value == null ? null : ItemUtil.toBoolean(value);
    }
}
