package com.welneria.framework.gui.hyperlink;

import com.welneria.framework.gui.BaseAction;

/**
 * A link in the styled label of a node: the characters of the label's plain text from start, for
 * length, and the action that a click on them runs (see StyledLabelUtil.createHyperlinkParts and
 * links.LinkSupport).
 */
public class HyperlinkPart {
    private final BaseAction action;
    private final int start;
    private final int length;

    public HyperlinkPart(BaseAction action, int start, int length) {
        this.action = action;
        this.start = start;
        this.length = length;
    }

    public BaseAction getAction() {
        return action;
    }

    public int getStart() {
        return start;
    }

    public int getLength() {
        return length;
    }

    /**
     * Half-open range: with start 4 and length 3 it holds indexes 4, 5 and 6 but not 7. A length
     * of 0 holds nothing.
     */
    public boolean contains(int index) {
        return index >= start && index < start + length;
    }
}
