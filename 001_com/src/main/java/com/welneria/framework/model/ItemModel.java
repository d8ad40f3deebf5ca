package com.welneria.framework.model;

/**
 * A model whose content is a list of items.
 */
public interface ItemModel {
}
