package com.welneria.framework.gui;

/**
 * Puts the page that a PageLoadTask created into the cards of its tab, under the tab's title key,
 * and shows it. Runs on the event thread.
 */
class ShowPageTask implements Runnable {
    final PageLoadTask loadTask;
    private final FormPage page;

    ShowPageTask(PageLoadTask loadTask, FormPage page) {
        this.loadTask = loadTask;
        this.page = page;
    }

    public void run() {
        // A page whose creation failed was reported by loadPage; the loading card stays.
        if (page != null) {
            // init runs before the root is taken. The root is added under the tab's title key, and
            // then the card is shown.
            page.init();
            loadTask.tabItem.cards.add(page.getRoot(), loadTask.tabItem.title);
            new CardRefresher(this).run();
        }
    }
}
