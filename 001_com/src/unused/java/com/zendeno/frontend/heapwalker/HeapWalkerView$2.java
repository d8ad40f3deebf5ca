/*
 * Shows an error on the main window's notification bar; the details handler gets this runnable,
 * which carries the details builder.
 */
package com.zendeno.frontend.heapwalker;

class HeapWalkerView$2
    implements Runnable
{
    final StringBuilder details;
    final HeapWalkerView view;

    HeapWalkerView$2(HeapWalkerView view, StringBuilder details)
    {
        this.view = view;
        this.details = details;
    }

    public void run()
    {
        view.getMainWindow().getNotificationBar().showError("The saved heap dump analysis could not be used", new ErrorDetailsHandler(this));
    }
}
