package com.zendeno.session.settings.types;

import com.welneria.framework.constants.JDomConstant;

/**
 * The unit that times are shown in; automatic picks one for each value. Persisted by key.
 */
public enum Alignment implements JDomConstant {
    /**
     * The key is what the session file stores and the description is what toString shows; changing
     * a key leaves stored values unmatched.
     */
    AUTOMATIC("auto", "Automatic"),
    SECONDS("s", "Seconds"),
    MILLISECONDS("ms", "Milliseconds"),
    MICROSECONDS("us", "Microseconds"),
    NANOSECONDS("ns", "Nanoseconds");

    private final String key;
    private final String description;

    Alignment(String key, String description) {
        this.key = key;
        this.description = description;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public Enum[] getConstants() {
        // Every constant, in declaration order.
        return values();
    }

    @Override
    public String toString() {
        return description;
    }
}
