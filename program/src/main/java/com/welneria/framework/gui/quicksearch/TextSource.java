package com.welneria.framework.gui.quicksearch;

/**
 * Supplies the raw text a search matches against. Any formatting or stripping is left to the
 * search implementation.
 */
public interface TextSource {

    /**
     * Returns the text associated with this instance. The text does
     * not have to be in any particular form, as it will be formatted
     * or stripped down based on search implementation
     *
     * @return the text associated with this container
     */
    String getText();
 }
