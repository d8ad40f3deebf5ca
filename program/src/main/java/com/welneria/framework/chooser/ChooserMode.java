package com.welneria.framework.chooser;

/**
 * Whether a chooser picks an item to open or a name to save under.
 */
public enum ChooserMode {
    OPEN,
    /**
     * In SAVE mode the result may carry a new name and no chosen item.
     */
    SAVE
}
