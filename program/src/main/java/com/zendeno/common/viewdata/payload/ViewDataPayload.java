package com.zendeno.common.viewdata.payload;

/**
 * The payload of a view's data that the tree table and its summary renderer are set up with.
 */
public interface ViewDataPayload {
}
