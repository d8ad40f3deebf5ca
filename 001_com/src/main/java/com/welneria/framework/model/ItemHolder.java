package com.welneria.framework.model;

/**
 * Something whose items can be replaced as a whole.
 */
public interface ItemHolder {
}
