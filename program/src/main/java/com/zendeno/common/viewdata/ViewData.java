package com.zendeno.common.viewdata;

import com.zendeno.session.data.PrimaryData;

/**
 * The data a view shows, under the key of the session settings it belongs to, with the payload
 * that sets up the view's columns. The call tree views' node settings are one.
 *
 * @param <P> the type of the payload
 */
public interface ViewData<P> extends PrimaryData {
    /** The key of the session settings the data belongs to; session events of that name concern the view. */
    String getKey();

    /** The payload the view's columns are set up with, null where the view has none. */
    P getPayload();
}
