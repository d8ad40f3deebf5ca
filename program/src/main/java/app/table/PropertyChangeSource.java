package app.table;

import java.beans.PropertyChangeListener;

/** An object that tells listeners of the changes of its named properties. */
public interface PropertyChangeSource {

    void addPropertyChangeListener(String property, PropertyChangeListener listener);

    void removePropertyChangeListener(String property, PropertyChangeListener listener);
}
