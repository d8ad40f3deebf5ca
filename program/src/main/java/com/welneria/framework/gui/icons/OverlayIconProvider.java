package com.welneria.framework.gui.icons;

import javax.swing.Icon;

/** A node whose icon is drawn with an overlay icon on top (null for none). */
public interface OverlayIconProvider {
    Icon getOverlayIcon();
}
