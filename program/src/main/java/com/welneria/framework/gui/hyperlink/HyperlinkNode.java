package com.welneria.framework.gui.hyperlink;

import java.util.List;

/** A tree node whose label holds links; refresh builds the label and its links again. */
public interface HyperlinkNode {
    List<? extends HyperlinkPart> getHyperlinks();

    /**
     * Builds the label again, so links read before this may no longer match it.
     */
    void refresh();
}
