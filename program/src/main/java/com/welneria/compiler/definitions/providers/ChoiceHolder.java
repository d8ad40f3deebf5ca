package com.welneria.compiler.definitions.providers;

/**
 * Holds the enum constant chosen among the values of T.
 */
public interface ChoiceHolder<T> {
    /**
     * May be null; EnumChoicePanel then selects its default option.
     */
    Enum getSessionKindEnum();

    void setSessionKindEnum(Enum choice);
}
