package app.graph;

/** A side of a node. */
public enum Side {
    /**
     * The constants' order fixes their ordinal values.
     */
    NORTH, SOUTH, EAST, WEST
}
