package app.graph2;

import app.base.Digraph;

/**
 * Flags that the algorithms of this package read to stop their loops early. Nothing sets them, so
 * they stay 0 and every loop runs to its end; check, which would stop a run asked to stop, never
 * finds such a request.
 */
final class ControlFlags {
    static int flag;
    static int stop;

    private static final ControlFlags NONE = new ControlFlags();

    private ControlFlags() {
    }

    /**
     * Every graph gets the same instance; the graph is not read.
     */
    static ControlFlags forGraph(Digraph graph) { return NONE; }

    /**
     * Empty: never throws and never stops a run.
     */
    void check() {
    }
}
