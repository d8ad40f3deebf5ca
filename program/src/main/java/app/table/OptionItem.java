package app.table;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.Map;

/**
 * One option of an option model: a named value, and attributes that its editors and renderers
 * read. Listeners hear of value changes under {@link #VALUE} and of attribute changes under the
 * attribute's key.
 */
public class OptionItem implements PropertyChangeSource {

    /** The value of an item that has none yet. */
    public static final Object DEFAULT_VALUE = null;

    /** The property under which value changes are told. */
    public static final String VALUE = "OptionItem.value";

    private final String name;

    private Object value;

    private final Map<String, Object> attributes = new HashMap<>();

    private final PropertyChangeSupport listeners = new PropertyChangeSupport(this);

    public OptionItem(String name, Object value) {
        this.name = name;
        // The value goes through toValue here as well, so a stored value is always a converted
        // one.
        this.value = toValue(value);
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }

    /**
     * @throws IllegalArgumentException for a value that the item can't take (text that is no
     *         number for a number item); the item then keeps its value
     */
    public void setValue(Object value) {
        // toValue runs before the field is assigned, so when it throws, the item keeps its old
        // value and no event is sent.
        Object old = this.value;
        this.value = toValue(value);
        // PropertyChangeSupport sends nothing when the old and new values are equal and not null.
        // Setting the same value twice therefore tells listeners once.
        listeners.firePropertyChange(VALUE, old, this.value);
    }

    /** The value to store for one that is handed in; number items convert text and other numbers. */
    protected Object toValue(Object value) {
        return value;
    }

    public Object getAttribute(String key) {
        return attributes.get(key);
    }

    public void setAttribute(String key, Object value) {
        // put returns the previous value, so the event carries old and new. The map is already
        // updated when listeners run.
        listeners.firePropertyChange(key, attributes.put(key, value), value);
    }

    /**
     * Listeners hear only the named property, VALUE or one attribute key, never all changes at
     * once.
     */
    public void addPropertyChangeListener(String property, PropertyChangeListener listener) {
        listeners.addPropertyChangeListener(property, listener);
    }

    public void removePropertyChangeListener(String property, PropertyChangeListener listener) {
        listeners.removePropertyChangeListener(property, listener);
    }
}
