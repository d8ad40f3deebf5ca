package com.zendeno.frontend.detail.base;

import com.zendeno.frontend.base.DialogHost;

import java.awt.Color;

import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * The card that a view shows instead of its data when it can't have any: a message in its middle.
 */
@SuppressWarnings("serial")
public class MessagePanel<F extends DialogHost> extends JPanel {
    private final Object owner;
    private final JLabel label;

    public MessagePanel(String message, Object owner) {
        this.owner = owner;
        setBackground(Color.WHITE);
        // The push gaps on both axes keep the label centred in the card.
        setLayout(new MigLayout("insets 10", "push[]push", "push[]push"));
        label = new JLabel(message);
        // A disabled label shows its text greyed.
        label.setEnabled(false);
        add(label);
    }

    public Object getOwner() {
        return owner;
    }

    /**
     * Changes the text in place, so the same card can show different messages.
     */
    public void setMessage(String message) {
        label.setText(message);
    }
}
