package com.welneria.framework.gui.links;

import java.util.List;

import com.welneria.framework.gui.hyperlink.HyperlinkPart;

/** A tree node whose label holds links, as the parts of its label that the last rendering made. */
public interface LinkRegionProvider {
    /**
     * A null or empty list means the label has no clickable link.
     */
    List<HyperlinkPart> getLinkRegions();
}
