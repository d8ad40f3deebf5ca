/*
 * Declares a callback that receives one line of text per call.
 */
package com.zendeno.attach;

public interface LineCallback {

    public void onLine(String line);

}
