package com.welneria.framework.gui;

import java.awt.Color;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/** A bar with a hint above a view: an icon, the text and a button that closes the bar. */
public class HintPanel extends JPanel {
    private static final Color BACKGROUND = new Color(255, 250, 220);

    private final HintLabel label = new HintLabel();

    public HintPanel(String text) {
        // Columns: icon, the text taking the spare width, close button. The row aligns at the top
        // so icon and button stay level with the first line when the text wraps.
        super(new MigLayout("insets 3 5 3 3", "[][grow, fill][]", "[top]"));
        setBackground(BACKGROUND);
        setBorder(BorderFactory.createMatteBorder(0, 0, 1, 0, Color.LIGHT_GRAY));
        JButton close = new JButton("\u00d7");
        close.setToolTipText("Close");
        close.setMargin(new Insets(0, 3, 0, 3));
        close.setContentAreaFilled(false);
        // Not focusable, so clicking it does not take the focus from the view.
        close.setFocusable(false);
        // Closing only hides the bar; setText does not show it again.
        close.addActionListener(e -> setVisible(false));
        add(new JLabel(CommonIcons.HINT_ICON));
        add(label, "w 100:400");
        add(close);
        setText(text);
    }

    public void setText(String text) {
        label.setText(text);
    }
}
