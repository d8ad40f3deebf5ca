package com.welneria.framework.model;

import java.util.List;

/**
 * Something whose items can be replaced as a whole.
 */
public interface ItemHolder<T> {
    /**
     * The whole list is replaced, not merged.
     */
    void setItems(List<T> items);
}
