package com.welneria.framework.gui;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Insets;

import javax.swing.Action;
import javax.swing.JButton;

/** A button that looks like a link: underlined blue text, a hand cursor, no border; gray when disabled. */
public class LinkButton extends JButton {
    private static final Color LINK = new Color(0, 0, 200);

    public LinkButton(String text, Action action) {
        super(action);
        // Replaces the label the action gave. The text goes into HTML as is, so markup characters
        // in it are read as markup.
        setText("<html><u>" + text + "</u>");
        setForeground(LINK);
        setBorderPainted(false);
        setContentAreaFilled(false);
        setFocusPainted(false);
        setOpaque(false);
        setMargin(new Insets(0, 0, 0, 0));
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }
}
