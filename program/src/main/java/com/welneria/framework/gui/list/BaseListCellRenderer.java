package com.welneria.framework.gui.list;

import javax.swing.DefaultListCellRenderer;

/** The cell renderer of the framework's lists: a label per item, with its icon. */
public class BaseListCellRenderer extends DefaultListCellRenderer {
}
