package com.welneria.framework.gui.markup;

/** Colours for highlighted text in styled text markup ("{text:" + colour + "}"). */
public final class MarkupColors {
    /** Highlighted text on the normal background. */
    public static final String NORMAL_COLOR = "f:(0,0,220)";
    /** Highlighted text on the selection background. */
    public static final String SELECTED_COLOR = "f:(255,255,160)";

    /**
     * Holds only constants and is never instantiated.
     */
    private MarkupColors() {
    }
}
