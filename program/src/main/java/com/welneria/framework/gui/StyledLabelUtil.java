package com.welneria.framework.gui;

import java.awt.Color;
import java.awt.Font;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;

import com.jidesoft.swing.StyleRange;
import com.jidesoft.swing.StyledLabel;
import com.jidesoft.swing.StyledLabelBuilder;
import com.welneria.framework.gui.hyperlink.HyperlinkPart;
import com.welneria.framework.util.HtmlExport;

/**
 * Styled text, the markup of styled labels: "{text:b}" is bold, "{text:f:(128,128,128)}" gray;
 * a backslash escapes the characters \ { } and : of the markup. A link is the name of its action,
 * underlined and blue.
 */
public class StyledLabelUtil {
    private StyledLabelUtil() {
    }

    /** The text with the markup characters escaped, so it shows as it is. */
    public static String escape(String text) {
        // Room for eight escapes before the builder grows.
        StringBuilder sb = new StringBuilder(text.length() + 8);
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // Each of the four markup characters gets a backslash: "a:b" becomes "a\:b".
            if (c == '\\' || c == '{' || c == '}' || c == ':') {
                sb.append('\\');
            }
            sb.append(c);
        }
        return sb.toString();
    }

    public static String toStyledText(String text) {
        return escape(text);
    }

    public static void appendText(String text, StringBuilder sb) {
        sb.append(escape(text));
    }

    /** Appends the text in the color. */
    public static void appendColoredText(String text, Color color, StringBuilder sb) {
        // Gray 128 gives "{text:f:(128,128,128)}"; alpha is not written.
        sb.append('{').append(escape(text)).append(":f:(").append(color.getRed()).append(',')
                .append(color.getGreen()).append(',').append(color.getBlue()).append(")}");
    }

    public static void appendStyledText(String text, Color color, StringBuilder sb) {
        appendColoredText(text, color, sb);
    }

    /** Shows the styled text in the label (a renderer of the node it is given for). */
    public static void applyStyledText(StyledLabel label, String styledText, Object node) {
        StyledLabelBuilder.setStyledText(label, styledText);
    }

    public static void setStyledText(StyledLabel label, String styledText, Object hint) {
        applyStyledText(label, styledText, hint);
    }

    /** The text without its markup. */
    public static String toPlainText(String styledText) {
        // A StyledLabel parses the markup, and its text has the markup removed.
        return parse(styledText).getText();
    }

    /** The styled text as HTML: bold, italic and colored runs become the matching tags. */
    public static String toHtml(String styledText) {
        StyledLabel label = parse(styledText);
        String text = label.getText();
        // Styles and colors per character, merged from the style ranges. Style bits add up, and a
        // later color replaces an earlier one.
        int[] styles = new int[text.length()];
        Color[] colors = new Color[text.length()];
        for (StyleRange range : label.getStyleRanges()) {
            // A negative length runs to the end, and the end never passes the text.
            int end = range.getLength() < 0 ? text.length() : Math.min(text.length(), range.getStart() + range.getLength());
            for (int i = range.getStart(); i < end; i++) {
                // -1 means the range sets no font style.
                if (range.getFontStyle() != -1) {
                    styles[i] |= range.getFontStyle();
                }
                if (range.getFontColor() != null) {
                    colors[i] = range.getFontColor();
                }
            }
        }
        StringBuilder html = new StringBuilder("<html>");
        int start = 0;
        // i reaches text.length() to close the last run. An empty text gives only "<html>".
        for (int i = 1; i <= text.length(); i++) {
            // Colors compare by reference, so two equal Color objects only split a run that
            // renders alike.
            if (i == text.length() || styles[i] != styles[start] || colors[i] != colors[start]) {
                String run = HtmlExport.escape(text.substring(start, i), false, false);
                if (colors[start] != null) {
                    // The mask drops alpha: gray 128 gives "#808080".
                    run = String.format("<font color=\"#%06x\">%s</font>", colors[start].getRGB() & 0xffffff, run);
                }
                if ((styles[start] & Font.ITALIC) != 0) {
                    run = "<i>" + run + "</i>";
                }
                // Bold wraps italic, giving <b><i>text</i></b>.
                if ((styles[start] & Font.BOLD) != 0) {
                    run = "<b>" + run + "</b>";
                }
                html.append(run);
                start = i;
            }
        }
        return html.toString();
    }

    /**
     * Appends the action's name as a link and adds the action to the links, which hold the actions
     * of a label's links in their order. Where the previous links of the label hold an action of the
     * same class and name at this position, that one is kept, so the link stays the same one.
     */
    public static void appendLink(StringBuilder sb, BaseAction action, List<BaseAction> links, List<BaseAction> previous) {
        int index = links.size();
        // Reusing the previous action keeps the same object for a link that did not change,
        // position by position.
        if (previous != null && index < previous.size() && sameLink(previous.get(index), action)) {
            action = previous.get(index);
        }
        appendLinkText(sb, action);
        links.add(action);
    }

    /**
     * Appends the action's name as a link and returns the link's part of the label; the previous
     * part is kept if it is the same link at the same place.
     */
    public static List<HyperlinkPart> createHyperlinkParts(StringBuilder sb, List<HyperlinkPart> previous, BaseAction action) {
        // The link's start in the plain text, taken before its own text is appended.
        int start = toPlainText(sb.toString()).length();
        String name = appendLinkText(sb, action);
        // The previous part is kept only if it is the sole part, starts at the same place and is
        // the same link.
        HyperlinkPart part = previous != null && previous.size() == 1 && previous.get(0).getStart() == start
                && sameLink(previous.get(0).getAction(), action) ? previous.get(0) : new HyperlinkPart(action, start, name.length());
        List<HyperlinkPart> parts = new ArrayList<HyperlinkPart>();
        parts.add(part);
        return parts;
    }

    private static String appendLinkText(StringBuilder sb, BaseAction action) {
        String name = String.valueOf(action.getValue(Action.NAME));
        // ":u,f:blue" underlines the name and colors it blue.
        sb.append('{').append(escape(name)).append(":u,f:blue}");
        return name;
    }

    private static boolean sameLink(BaseAction one, BaseAction other) {
        // Same class and same name make the same link; whether it is the same action object does
        // not matter.
        return one.getClass() == other.getClass() && String.valueOf(one.getValue(Action.NAME)).equals(String.valueOf(other.getValue(Action.NAME)));
    }

    private static StyledLabel parse(String styledText) {
        StyledLabel label = new StyledLabel();
        StyledLabelBuilder.setStyledText(label, styledText);
        return label;
    }
}
