package com.zendeno.agent.util;

/**
 * A mutable int that counts, as in the tree builders of the GUI.
 */
public class Counter extends IntHolder {
}
