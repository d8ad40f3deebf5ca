package com.welneria.framework.constants;

import com.welneria.framework.util.KeyedEnum;

/**
 * A keyed enum constant stored in JDOM settings; its values come from getConstants.
 */
public interface JDomConstant extends KeyedEnum {
    /**
     * The constants that getEnumValues hands to the keyed enum lookup.
     */
    Enum[] getConstants();

    @Override
    default Enum[] getEnumValues() {
        return getConstants();
    }
}
