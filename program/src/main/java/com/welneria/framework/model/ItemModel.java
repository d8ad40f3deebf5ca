package com.welneria.framework.model;

import java.util.List;

/**
 * A model whose content is a list of items.
 */
public interface ItemModel<T> {
    /**
     * ItemChooser.reset shows this list again and drops pending renames.
     */
    List<T> getItems();
}
