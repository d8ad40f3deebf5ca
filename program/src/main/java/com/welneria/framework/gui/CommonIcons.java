package com.welneria.framework.gui;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.Arc2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;

import javax.swing.Icon;

/** The icons of the framework's buttons and actions, drawn as simple 16 by 16 glyphs. */
public class CommonIcons {
    /**
     * Each constant is one shared instance. A glyph holds only its kind, so any number of
     * components can paint it.
     */
    public static final Icon ADD = new Glyph('+');
    public static final Icon REMOVE = new Glyph('-');
    public static final Icon EDIT = new Glyph('e');
    public static final Icon RESET = new Glyph('r');
    public static final Icon SELECT = new Glyph('v');
    public static final Icon FILTER = new Glyph('f');
    public static final Icon SEARCH = new Glyph('s');
    public static final Icon HINT_ICON = new Glyph('i');
    public static final Icon configureIcon = new Glyph('c');

    private CommonIcons() {
    }

    private static class Glyph implements Icon {
        private final char kind;

        Glyph(char kind) {
            this.kind = kind;
        }

        public void paintIcon(Component c, Graphics g, int x, int y) {
            // Painting goes through a copy, so the translation, hints, stroke and color do not
            // stay on the caller's Graphics. The copy is disposed at the end.
            Graphics2D g2 = (Graphics2D) g.create();
            g2.translate(x, y);
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g2.setStroke(new BasicStroke(2f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
            // Gray when painted for a disabled component. A null component, as when painting into
            // an image, counts as enabled.
            g2.setColor(c != null && !c.isEnabled() ? Color.GRAY : new Color(60, 90, 140));
            switch (kind) {
            case '+':
                g2.draw(new Line2D.Double(3, 8, 13, 8));
                g2.draw(new Line2D.Double(8, 3, 8, 13));
                break;
            case '-':
                g2.draw(new Line2D.Double(3, 8, 13, 8));
                break;
            case 'e':
                g2.draw(new Line2D.Double(3, 13, 12, 4));
                g2.draw(new Line2D.Double(3, 13, 6, 13));
                break;
            case 'r':
                // The arc runs from 60 to 330 degrees, leaving a gap at the upper right where the
                // two lines below draw the arrowhead.
                g2.draw(new Arc2D.Double(3, 3, 10, 10, 60, 270, Arc2D.OPEN));
                g2.draw(new Line2D.Double(11, 2, 11, 5.5));
                g2.draw(new Line2D.Double(11, 5.5, 7.5, 5.5));
                break;
            case 'v':
                Path2D check = new Path2D.Double();
                check.moveTo(3, 8);
                check.lineTo(7, 12);
                check.lineTo(13, 4);
                g2.draw(check);
                break;
            case 'f':
                Path2D funnel = new Path2D.Double();
                funnel.moveTo(2, 3);
                funnel.lineTo(14, 3);
                funnel.lineTo(9, 9);
                funnel.lineTo(9, 13);
                funnel.lineTo(7, 13);
                funnel.lineTo(7, 9);
                funnel.closePath();
                g2.draw(funnel);
                break;
            case 's':
                g2.draw(new Ellipse2D.Double(2, 2, 8, 8));
                g2.draw(new Line2D.Double(9.5, 9.5, 14, 14));
                break;
            case 'i':
                g2.draw(new Ellipse2D.Double(1.5, 1.5, 13, 13));
                g2.draw(new Line2D.Double(8, 7, 8, 11.5));
                g2.fill(new Ellipse2D.Double(7, 3.5, 2, 2));
                break;
            // Any other kind, including 'c', draws a gear: a ring of radius 4 with 8 spokes, one
            // every 45 degrees, from radius 4 to 6.5.
            default:
                g2.draw(new Ellipse2D.Double(4, 4, 8, 8));
                for (int i = 0; i < 8; i++) {
                    double a = Math.PI * i / 4;
                    g2.draw(new Line2D.Double(8 + 4 * Math.cos(a), 8 + 4 * Math.sin(a), 8 + 6.5 * Math.cos(a), 8 + 6.5 * Math.sin(a)));
                }
            }
            g2.dispose();
        }

        /**
         * All glyphs are drawn on this 16 by 16 grid, with coordinates from 1.5 to 14.5.
         */
        public int getIconWidth() {
            return 16;
        }

        public int getIconHeight() {
            return 16;
        }
    }
}
