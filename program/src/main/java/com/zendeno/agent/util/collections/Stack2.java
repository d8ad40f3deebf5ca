package com.zendeno.agent.util.collections;

import java.util.ArrayList;

/**
 * A stack on a list: {@link #get}(0) is the bottom, the last element the top.
 */
public class Stack2<E> extends ArrayList<E> {

    public void push(E element) {
        add(element);
    }

    /**
     * Removes and returns the top; on an empty stack remove(-1) throws IndexOutOfBoundsException,
     * as does peek.
     */
    public E pop() {
        return remove(size() - 1);
    }

    public E peek() {
        return get(size() - 1);
    }
}
