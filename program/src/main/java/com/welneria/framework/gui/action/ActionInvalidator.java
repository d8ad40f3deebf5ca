package com.welneria.framework.gui.action;

/** Handed to the sections of a view when the state of their actions is no longer valid. */
public interface ActionInvalidator {
}
