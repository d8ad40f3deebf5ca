package com.welneria.framework.gui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.UIManager;
import javax.swing.text.View;

/**
 * A label for longer texts: it wraps at its width (400 pixels until the layout gives it one), shows
 * HTML (line breaks of plain text too) and reports clicked links to its hyperlink listeners. It
 * looks like a label, or, after applyHintStyle, like a hint: smaller and gray.
 */
public class HintLabel extends JEditorPane {
    private static final int WRAP_WIDTH = 400;

    public HintLabel() {
        this("");
    }

    public HintLabel(String text) {
        // An HTML pane from the start; setText then wraps every text in html, so the content stays
        // HTML.
        super("text/html", "");
        setEditable(false);
        setOpaque(false);
        setBorder(BorderFactory.createEmptyBorder());
        // Makes the HTML render with the component's font and color, so the styles set below take
        // effect.
        putClientProperty(HONOR_DISPLAY_PROPERTIES, Boolean.TRUE);
        applyStyle();
        setText(text);
    }

    /** The text, HTML or plain; an enclosing html element is optional, line breaks are kept. */
    @Override
    public void setText(String text) {
        String body = text == null ? "" : text;
        // Only a leading html tag, in any case, is dropped, so that the one added below is not
        // doubled; "<HTML>Hi" becomes "Hi" first.
        if (body.regionMatches(true, 0, "<html>", 0, 6)) {
            body = body.substring(6);
        }
        // Null counts as empty. Plain line breaks become br tags because HTML would fold them into
        // spaces.
        super.setText("<html>" + body.replace("\n", "<br>"));
    }

    public void setLabelText(String text) {
        setText(text);
    }

    public void setDescription(String text) {
        setText(text);
    }

    public void setInfo(String text) {
        setText(text);
    }

    /** This label as a hint, to be placed in a layout. */
    public JComponent createComponent() {
        return applyHintStyle();
    }

    /** Looks like a label. */
    public HintLabel applyStyle() {
        setFont(UIManager.getFont("Label.font"));
        setForeground(UIManager.getColor("Label.foreground"));
        return this;
    }

    /** Looks like a hint: smaller and gray. */
    public HintLabel applyHintStyle() {
        // One point smaller than a label, e.g. 13 to 12.
        setFont(UIManager.getFont("Label.font").deriveFont(UIManager.getFont("Label.font").getSize2D() - 1));
        setForeground(Color.GRAY);
        return this;
    }

    @Override
    public Dimension getPreferredSize() {
        if (isPreferredSizeSet()) {
            return super.getPreferredSize();
        }
        Insets insets = getInsets();
        View root = getUI().getRootView(this);
        int natural = (int) Math.ceil(root.getPreferredSpan(View.X_AXIS));
        int width = getWidth() > 0 ? getWidth() - insets.left - insets.right : Math.min(natural, WRAP_WIDTH);
        root.setSize(width, Integer.MAX_VALUE);
        int height = (int) Math.ceil(root.getPreferredSpan(View.Y_AXIS));
        // Short text asks only for its natural width, not the whole width it was given.
        return new Dimension(Math.min(natural, width) + insets.left + insets.right, height + insets.top + insets.bottom);
    }

    @Override
    public Dimension getMinimumSize() {
        // At least 50 pixels wide lets layouts shrink the label well below its preferred width,
        // while keeping the height of its lines.
        return isMinimumSizeSet() ? super.getMinimumSize() : new Dimension(50, getPreferredSize().height);
    }
}
