package com.zendeno.frontend.calltree2;

/**
 * Fetches the whole tree of a view that needs it before it can show it (isFetchAllRequired) when
 * the session starts, behind the fetch dialog: the view's data is loaded again ({@link ReloadTask}),
 * then the selection is restored and the dialog closed ({@link FetchCompletion}).
 */
class FetchEntireTreeTask implements Runnable {
    final AbstractCallTreeView view;

    FetchEntireTreeTask(AbstractCallTreeView view) {
        this.view = view;
    }

    @Override
    public void run() {
        // The order matters: the selection is restored and the dialog closed only after the reload
        // has finished on this thread.
        new ReloadTask(view).run();
        new FetchCompletion(view).run();
    }
}
