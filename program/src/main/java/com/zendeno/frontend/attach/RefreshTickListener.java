/*
 * Timer callback for LocalAttachPanel that queues a refresh of its JVM table on the Swing event
 * thread at each tick.
 */
package com.zendeno.frontend.attach;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

class RefreshTickListener implements ActionListener {
    final LocalAttachPanel owner;

    RefreshTickListener(LocalAttachPanel owner) {
        this.owner = owner;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                owner.jvmModel.refresh();
            }
        });
    }
}
