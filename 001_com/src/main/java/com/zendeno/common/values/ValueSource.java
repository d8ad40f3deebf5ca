package com.zendeno.common.values;

import com.zendeno.model.view.CallNodeSettings;

/**
 * Where a view takes the values it shows from: the settings of a hot spot view whose values a
 * session holds.
 */
public class ValueSource extends CallNodeSettings {
    public ValueSource(String name) {
        super(name);
    }
}
