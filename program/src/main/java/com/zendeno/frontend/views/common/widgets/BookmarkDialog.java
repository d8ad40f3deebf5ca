package com.zendeno.frontend.views.common.widgets;

import com.welneria.framework.gui.ColorMarker;
import com.zendeno.core.model.ProfilingCommand;
import com.zendeno.frontend.views.common.format.TimeFormatter;

import java.awt.Dialog;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * The modal dialog that a time line opens for one bookmark: its kind with its color and line, and
 * its time (milliseconds since the session started, shown as on the time axis). OK confirms it,
 * Cancel and closing the window don't. The dialog is made once and shown again for each bookmark.
 */
public class BookmarkDialog extends JDialog {
    private final JLabel kindLabel = new JLabel();
    private final JLabel timeLabel = new JLabel();
    private boolean confirmed;

    protected BookmarkDialog(Window owner) {
        // Application-modal, so setVisible(true) blocks until the dialog is hidden and the caller
        // can read isConfirmed right after.
        super(owner, "Bookmark", Dialog.ModalityType.APPLICATION_MODAL);
        JPanel panel = new JPanel(new MigLayout("wrap 2", "[][grow]"));
        panel.add(new JLabel("Type:"));
        panel.add(kindLabel);
        panel.add(new JLabel("Time:"));
        panel.add(timeLabel);
        JButton okButton = new JButton("OK");
        JButton cancelButton = new JButton("Cancel");
        okButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                close(true);
            }
        });
        cancelButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                close(false);
            }
        });
        panel.add(okButton, "span 2, split 2, right, gaptop para, sg buttons");
        panel.add(cancelButton, "sg buttons");
        setContentPane(panel);
        // Enter presses OK and so confirms.
        getRootPane().setDefaultButton(okButton);
        // Hiding rather than disposing keeps the dialog for the next bookmark; closing the window
        // leaves confirmed false.
        setDefaultCloseOperation(HIDE_ON_CLOSE);
    }

    public static BookmarkDialog create(Window owner) {
        return new BookmarkDialog(owner);
    }

    public void setBookmark(ProfilingCommand bookmark) {
        // Reset for each bookmark so that an earlier OK doesn't carry over to this showing.
        confirmed = false;
        kindLabel.setText(bookmark.getName());
        kindLabel.setIcon(new ColorMarker(bookmark.getColor(), null));
        // The time is scaled by 10000 before formatting; a time of 3 becomes 30000.
        timeLabel.setText(TimeFormatter.format(bookmark.getTime() * 10000L, null));
        // Packed after the labels change so the dialog fits the new text, then centered on its
        // owner.
        pack();
        setLocationRelativeTo(getOwner());
    }

    public boolean isConfirmed() {
        return confirmed;
    }

    private void close(boolean confirm) {
        // Set before hiding, because hiding ends the modal wait and the caller reads the flag
        // then.
        confirmed = confirm;
        setVisible(false);
    }
}
