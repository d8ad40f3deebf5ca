package com.zendeno.frontend.views.heapwalker.objects.references.filter.editors;

/**
 * The input of a heap walker filter is not valid; the message says what to enter.
 */
public class FilterException extends Exception {
    public FilterException(String message) {
        // The message is meant for the user, e.g. "Please enter a single character."
        super(message);
    }
}
