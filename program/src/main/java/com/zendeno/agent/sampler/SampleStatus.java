/*
 * Outcome of a sample, each with a fixed numeric code and a description for failures; NONE means
 * success and has a null description. fromCode maps a code back through the BY_CODE array built by
 * EnumUtil.indexByCode.
 */
package com.zendeno.agent.sampler;

import com.zendeno.agent.util.CodedEnum;
import com.zendeno.agent.util.EnumUtil;

public enum SampleStatus implements CodedEnum {
    NONE(0, null),
    MBEAN_NO_SERVERS(1, "No active MBean servers have been found"),
    MBEAN_NOT_FOUND(2, "The selected MBean has not been found"),
    MBEAN_ATTRIBUTE_NOT_FOUND(3, "The selected MBean attribute has not been found"),
    MBEAN_EXCEPTION(4, "The MBean has thrown an exception"),
    MBEAN_NO_NUMERIC_VALUE(5, "The selected MBean attribute value is not numeric"),
    SCRIPT_EXCEPTION(6, "The script has thrown an exception");

    private final int code;
    private String description;

    private SampleStatus(int code, String description) {
        this.code = code;
        this.description = description;
    }

    public int getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }

    private static SampleStatus[] BY_CODE = EnumUtil.indexByCode(SampleStatus.class);

    public static SampleStatus fromCode(int code) {
        // Plain array lookup: a code outside the array's range throws
        // ArrayIndexOutOfBoundsException instead of returning null.
        return BY_CODE[code];
    }
}
