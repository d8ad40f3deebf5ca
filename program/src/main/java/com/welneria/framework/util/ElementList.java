package com.welneria.framework.util;

import java.util.ArrayList;

/**
 * The elements collected so far, in the order they were added.
 */
public class ElementList<E> extends ArrayList<E> {
}
