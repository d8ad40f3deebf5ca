package layout.table;

import app.table.OptionItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Options shown together under a title (the property "OptionGroup.title"). */
public class OptionGroup {

    private final List<Option> options = new ArrayList<>();

    private final Map<String, Object> properties = new HashMap<>();

    /** Adds the item to the group and returns the option that stands for it here. */
    public Option add(OptionItem item) {
        Option option = new Option(item);
        options.add(option);
        return option;
    }

    public List<Option> getOptions() {
        return Collections.unmodifiableList(options);
    }

    public Object getProperty(String key) {
        return properties.get(key);
    }

    public void setProperty(String key, Object value) {
        properties.put(key, value);
    }
}
