package com.zendeno.common.viewdata;

/**
 * The data a view shows, under the key of the session settings it belongs to, with the payload
 * that sets up the view's columns.
 *
 * @param <P> the type of the payload
 */
public class ViewData<P> {
    private final String key;
    private final P payload;

    public ViewData(String key, P payload) {
        this.key = key;
        this.payload = payload;
    }

    public String getKey() {
        return key;
    }

    public P getPayload() {
        return payload;
    }
}
