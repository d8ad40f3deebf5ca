package com.zendeno.frontend.views.cpu.javascript;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The JavaScript stack traces that split XHR calls in the call tree, by the name of their split
 * node, whose tool tip shows the trace. No trace store reaches the window, so a split's trace is
 * what its name carries: one line per frame.
 */
public class JavaScriptTraces {

    public List<String> getTraceLines(String name) {
        // A null name gives an empty list. Either list is fixed in size and cannot grow.
        return name == null ? Collections.<String>emptyList() : Arrays.asList(name.split("\n"));
    }
}
