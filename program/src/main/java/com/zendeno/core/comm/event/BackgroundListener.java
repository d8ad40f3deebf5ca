package com.zendeno.core.comm.event;

import java.util.EventListener;

/**
 * Hears the progress of work that runs in the background, such as a heap dump analysis started
 * by a request.
 */
public interface BackgroundListener extends EventListener {

    void onNotification(ProgressNotification notification);
}
