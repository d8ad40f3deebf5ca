package com.zendeno.session.settings.types;

import com.welneria.framework.constants.JDomConstant;

/**
 * The unit that sizes are shown in; automatic picks one for each value. Persisted by key.
 */
public enum SizeScale implements JDomConstant {
    /**
     * The key is stored and the description labels the choice; changing a key leaves stored values
     * unmatched.
     */
    AUTOMATIC("auto", "Automatic"),
    BYTES("bytes", "Bytes"),
    /**
     * The labels read kB and MB.
     */
    KILOBYTES("kb", "kB"),
    MEGABYTES("mb", "MB");

    private final String key;
    private final String description;

    SizeScale(String key, String description) {
        this.key = key;
        this.description = description;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public Enum[] getConstants() {
        return values();
    }

    @Override
    public String toString() {
        return description;
    }
}
