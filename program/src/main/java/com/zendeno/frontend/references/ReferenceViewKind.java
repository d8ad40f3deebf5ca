/*
 * Lists the kinds of reference views; each carries a display label returned by toString and a
 * separate key string returned by getKey.
 */
package com.zendeno.frontend.references;

public enum ReferenceViewKind {

    BIGGEST_OBJECTS("biggest objects view", "biggestObjects"),
    GRAPH("reference graph", "referenceGraph"),
    TREE_INCOMING("tree of incoming references", "referenceTreeIncoming"),
    TREE_OUTGOING("tree of outgoing references", "referenceTreeOutgoing");

    private String label;
    private String key;

    ReferenceViewKind(String label, String key) {
        this.label = label;
        this.key = key;
    }

    public String getKey() {
        return key;
    }

    @Override
    public String toString() {
        return label;
    }
}
