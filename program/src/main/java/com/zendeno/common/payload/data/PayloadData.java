package com.zendeno.common.payload.data;

/**
 * The payload of a selected probe call tree node, from which its payload tree node is built.
 */
public interface PayloadData {
}
