package com.welneria.framework.gui.action;

/** Handed to the sections of a view when they bring the state of their actions up to date. */
public interface ActionUpdater {
}
