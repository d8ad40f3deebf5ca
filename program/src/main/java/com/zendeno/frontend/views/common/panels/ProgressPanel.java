package com.zendeno.frontend.views.common.panels;

import com.zendeno.frontend.base.DialogHost;

import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import net.miginfocom.swing.MigLayout;

/**
 * The card that a view shows while it prepares its data: a text over a running progress bar.
 */
@SuppressWarnings("serial")
public class ProgressPanel<F extends DialogHost> extends JPanel {
    private final Object owner;
    private final JLabel label;

    public ProgressPanel(Object owner, String text) {
        this.owner = owner;
        setBackground(Color.WHITE);
        setLayout(new MigLayout("wrap 1", "push[]push", "push[][]push"));
        label = new JLabel(text);
        add(label, "alignx 50%");
        JProgressBar bar = new JProgressBar();
        bar.setIndeterminate(true);
        add(bar, "w 200!");
    }

    public Object getOwner() {
        return owner;
    }

    public void setText(String text) {
        label.setText(text);
    }
}
