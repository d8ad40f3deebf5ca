package com.jidesoft.tooltip;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.Shape;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

import com.jidesoft.popup.JidePopup;

/**
 * Stand-in for the commercial JIDE balloon tip (jide-oss lacks it): shows its contents in a
 * balloon, drawn by a {@link BalloonShape}, in a jide-oss {@link JidePopup} that points at a spot
 * of a component.
 */
public class BalloonTip extends JComponent {
    private BalloonShape balloonShape = new BalloonShape();
    private ShadowStyle shadowStyle = new ShadowStyle();
    private JidePopup popup;

    public BalloonTip(Component contents) {
        setLayout(new BorderLayout());
        add(contents, BorderLayout.CENTER);
        setBackground(UIManager.getColor("ToolTip.background"));
        setForeground(UIManager.getColor("ToolTip.foreground"));
        updateBorder();
    }

    public void setBalloonShape(BalloonShape balloonShape) {
        this.balloonShape = balloonShape;
        updateBorder();
    }

    public void setShadowStyle(ShadowStyle shadowStyle) {
        this.shadowStyle = shadowStyle;
        updateBorder();
    }

    private void updateBorder() {
        Insets insets = balloonShape.getInsets();
        int shadow = shadowStyle == null ? 0 : shadowStyle.getSize();
        setBorder(BorderFactory.createEmptyBorder(insets.top, insets.left, insets.bottom + shadow, insets.right + shadow));
    }

    /** Called with the popup before it shows. */
    protected void customizePopup(JidePopup popup) {
    }

    /** Shows the balloon pointing at the spot (x, y) of the owner. */
    public void show(JComponent owner, int x, int y) {
        hide();
        popup = new JidePopup();
        popup.setOwner(owner);
        popup.setPopupBorder(BorderFactory.createEmptyBorder());
        popup.getContentPane().setLayout(new BorderLayout());
        popup.getContentPane().add(this, BorderLayout.CENTER);
        customizePopup(popup);
        Point hotSpot = balloonShape.getHotSpot(getPreferredSize());
        Point at = new Point(x, y);
        SwingUtilities.convertPointToScreen(at, owner);
        popup.showPopup(at.x - hotSpot.x, at.y - hotSpot.y, owner);
    }

    /** Closes the balloon's popup. */
    @Override
    @SuppressWarnings("deprecation")
    public void hide() {
        if (popup != null) {
            JidePopup shown = popup;
            popup = null;
            shown.hidePopup();
        }
    }

    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        int shadow = shadowStyle == null ? 0 : shadowStyle.getSize();
        Shape shape = balloonShape.createShape(new Dimension(getWidth() - shadow, getHeight() - shadow));
        if (shadowStyle != null) {
            g2.setColor(shadowStyle.getColor());
            g2.translate(shadow, shadow);
            g2.fill(shape);
            g2.translate(-shadow, -shadow);
        }
        g2.setColor(balloonShape.getFillColor(getBackground()));
        g2.fill(shape);
        g2.setColor(getForeground());
        g2.draw(shape);
        g2.dispose();
    }
}
