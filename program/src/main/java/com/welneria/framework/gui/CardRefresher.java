/*
 * Shows the card named by the tab's title in that tab's card panel, then invalidates and validates
 * the panel so the shown card is laid out.
 */
package com.welneria.framework.gui;

class CardRefresher implements Runnable {
    final com.welneria.framework.gui.ShowPageTask task;

    CardRefresher(com.welneria.framework.gui.ShowPageTask showPageTask) {
        task = showPageTask;
    }

    public void run() {
        task.loadTask.tabItem.cardLayout.show(task.loadTask.tabItem.cards, task.loadTask.tabItem.title);
        task.loadTask.tabItem.cards.invalidate();
        task.loadTask.tabItem.cards.validate();
    }
}
