package com.zendeno.common.viewdata;

/**
 * The data a view shows, under the key of the session settings it belongs to, with the payload
 * that sets up the view's columns. The call tree views' node settings are one.
 *
 * @param <P> the type of the payload
 */
public interface ViewData<P> {

    String getKey();

    P getPayload();
}
