package com.welneria.framework.gui;

import java.awt.BorderLayout;

import javax.swing.JPanel;

import com.jidesoft.swing.StyledLabel;
import com.jidesoft.swing.StyledLabelBuilder;

/** A panel showing styled text (StyledLabelUtil's markup), wrapped at the panel's width. */
public class StyledTextPanel extends JPanel {
    private final StyledLabel label = new StyledLabel();

    public StyledTextPanel() {
        super(new BorderLayout());
        setOpaque(false);
        // Wrapping breaks lines at the panel's width instead of widening the panel.
        label.setLineWrap(true);
        add(label, BorderLayout.CENTER);
    }

    public void setStyledText(String styledText) {
        StyledLabelBuilder.setStyledText(label, styledText);
        // New text changes the wrapped height, so the layout is redone.
        revalidate();
    }

    /** The baseline of the first line, so the panel lines up with labels beside it. */
    @Override
    public int getBaseline(int width, int height) {
        return label.getBaseline(width, height);
    }
}
