package com.welneria.framework.gui.components;

import java.util.Vector;

import javax.swing.JList;
import javax.swing.ListModel;

/** The list of the GUI framework. */
public class BaseList<E> extends JList<E> {
    /** The condition of a key stroke that the component does not answer to. */
    public static final int WHEN_NEVER_RECEIVED = UNDEFINED_CONDITION;

    /**
     * The items go into a default model; the list's rows come from that model.
     */
    public BaseList() {
    }

    public BaseList(ListModel<E> model) {
        super(model);
    }

    /**
     * JList reads the array through a model that fires no events, so later changes to the array
     * are not repainted.
     */
    public BaseList(E[] items) {
        super(items);
    }

    public BaseList(Vector<E> items) {
        super(items);
    }
}
