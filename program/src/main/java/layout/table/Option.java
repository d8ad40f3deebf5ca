package layout.table;

import app.table.OptionItem;

/** An option item as a group holds it: hints set here become attributes of the item, which its editors read. */
public class Option {

    private final OptionItem item;

    public Option(OptionItem item) {
        this.item = item;
    }

    public OptionItem getItem() {
        return item;
    }

    public Object getValue() {
        return item.getValue();
    }

    /** Gives the item's editors a hint, such as {@link OptionHints#HINT_KEY}. */
    public void setHint(String key, Object value) {
        item.setAttribute(key, value);
    }
}
