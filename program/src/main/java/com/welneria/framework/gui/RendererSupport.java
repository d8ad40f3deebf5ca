package com.welneria.framework.gui;

/** What renderer components tell about the cell they show. */
public class RendererSupport {
    private RendererSupport() {
    }

    /** A renderer component that gives the text of its cell, for the quick search too. */
    public interface TextSource extends com.welneria.framework.gui.quicksearch.TextSource {
        String getCellText();

        /**
         * The quick search reads the same text as the cell shows.
         */
        default String getText() {
            return getCellText();
        }
    }
}
