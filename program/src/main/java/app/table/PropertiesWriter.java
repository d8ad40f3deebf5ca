package app.table;

import java.util.Properties;

/** Writes settings into a Properties table, each value as its text. */
public class PropertiesWriter {

    private final Properties properties;

    public PropertiesWriter(Properties properties) {
        this.properties = properties;
    }

    public void write(String key, Object value) {
        // A Properties table cannot hold null, so a missing value is written as an empty text.
        properties.setProperty(key, value == null ? "" : String.valueOf(value));
    }
}
