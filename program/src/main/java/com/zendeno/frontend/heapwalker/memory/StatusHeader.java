package com.zendeno.frontend.heapwalker.memory;

import com.zendeno.session.snapshots.SshConfig;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * The line above the heap walker's allocation views: the object set of the heap snapshot that
 * they show the allocations of, as the heap walker's selection settings hold it. Without those
 * settings (no session) the line is hidden.
 */
public class StatusHeader extends JPanel
{
    private final JLabel label = new JLabel();

    public StatusHeader()
    {
        super(new BorderLayout());
        // The panel is not opaque, so the parent's background shows around the label.
        setOpaque(false);
        // This leaves 2 pixels above and below the label and 4 at its sides.
        setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
        add(label, BorderLayout.CENTER);
        // The line starts hidden and is shown only once setInfo gets settings.
        setVisible(false);
    }

    public void setInfo(SshConfig info)
    {
        // Null also clears the text, so a hidden line never keeps an old set number.
        if (info == null)
        {
            label.setText("");
            setVisible(false);
            return;
        }
        // The settings hold the index of the current set, counted from 0; sets are shown from 1.
        label.setText("Allocations of object set " + (info.getSnapshotId() + 1));
        setVisible(true);
    }
}
