package com.zendeno.api.platform.structures;

import java.util.Iterator;

/**
 * A node of a call tree: its value, its children and the payloads recorded at it.
 */
public interface Tree extends ProfilingValue, Iterable<Tree> {
    Iterator<Tree> children();

    Iterator<Payload> getPayloadIterator();
}
