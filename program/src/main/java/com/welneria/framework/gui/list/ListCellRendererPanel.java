package com.welneria.framework.gui.list;

/** A list cell renderer panel that subclasses lay out themselves around the title label. */
public class ListCellRendererPanel extends ListItemRenderer {
}
