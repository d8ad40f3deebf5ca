package com.welneria.framework.gui.quicksearch;

/**
 * Implemented by components that can mute their own key bindings while a quick search is using the
 * keyboard.
 */
public interface QuickSearchable {
    /**
     * Disables a search from responding to KeyStroke bindings.
     *
     * @param disabled is <code>true</code> to prevent the component
     *                 from responding to KeyStoke bindings.
     */
    void setSearchDisabled(boolean disabled);
}
