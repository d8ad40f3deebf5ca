package com.zendeno.frontend.calltree.cumulated;

/**
 * An enumeration of different mode in which different functions can be summarized
 */
public enum SummaryMode
{
    /**
     * The label keeps the placeholder literally. Code that builds a summary label is expected to
     * replace it with a name.
     */
    TOTAL("Total " + PlaceholderHolder.NAME_PLACEHOLDER),
    SELF("Self " + PlaceholderHolder.NAME_PLACEHOLDER + " like in hot spots view");

    /** placeholder for the name to be replaced in a generated summary label */
    public static final String NAME_PLACEHOLDER = PlaceholderHolder.NAME_PLACEHOLDER;

    /**
     * Holds the name placeholder so that the enum constants can refer to it.
     */
    private static class PlaceholderHolder
    {
        private static final String NAME_PLACEHOLDER = "$NAME$";
    }

    private String label;

    SummaryMode(String label)
    {
        this.label = label;
    }

    @Override
    public String toString()
    {
        return label;
    }
}
