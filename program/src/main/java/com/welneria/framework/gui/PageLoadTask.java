package com.welneria.framework.gui;

import javax.swing.SwingUtilities;

/**
 * Loads the page of a tab in the background and then shows it on the event thread.
 */
class PageLoadTask implements Runnable {
    final TabGroup.TabItem tabItem;

    PageLoadTask(TabGroup.TabItem tabItem) {
        this.tabItem = tabItem;
    }

    @Override
    public void run() {
        // Throwables are caught so a failing load does not silently kill the shared loader thread.
        try {
            FormPage page = tabItem.loadPage();
            SwingUtilities.invokeLater(new ShowPageTask(this, page));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
