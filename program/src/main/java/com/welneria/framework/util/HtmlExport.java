package com.welneria.framework.util;

import com.welneria.framework.export.Exportable;
import com.welneria.framework.resources.ImageBundle;

import java.awt.Color;
import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.file.Files;

import javax.swing.Icon;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Writes text, labels, panels and their icons as HTML. Icons come from the registered image
 * bundle and are copied into a folder named after the bundle, beside the exported HTML.
 */
public class HtmlExport {
    /**
     * One bundle serves every export; until register is called, copyImage copies nothing and image
     * paths use "images".
     */
    private static ImageBundle imageBundle;

    public static void register(ImageBundle bundle) {
        imageBundle = bundle;
    }

    public static String escape(String text) {
        return escape(text, false, false);
    }

    /**
     * Escapes the characters that HTML reserves; lineBreaks turns line feeds into br tags and
     * quotes escapes double quotes, for attribute values.
     */
    public static String escape(String text, boolean lineBreaks, boolean quotes) {
        StringBuilder builder = new StringBuilder();
        append(builder, text, lineBreaks, quotes);
        return builder.toString();
    }

    public static void append(StringBuilder builder, String text, boolean lineBreaks, boolean quotes) {
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': builder.append("&amp;"); break;
                case '<': builder.append("&lt;"); break;
                case '>': builder.append("&gt;"); break;
                // Double quotes pass through as they are unless the text goes into an attribute
                // value.
                case '"': builder.append(quotes ? "&quot;" : "\""); break;
                case '\n': builder.append(lineBreaks ? "<br>" : "\n"); break;
                default: builder.append(c);
            }
        }
    }

    /**
     * The text without tags, with the escaped characters restored and br tags as line feeds.
     */
    public static String toPlainText(String html) {
        // br tags become line feeds before the other tags are stripped. &amp; is decoded last, so
        // "&amp;lt;" gives "&lt;" and not "<".
        return html.replaceAll("(?i)<br\\s*/?>", "\n").replaceAll("<[^>]*>", "").replace("&nbsp;", " ")
            .replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
    }

    /**
     * Six hex digits, as in CSS colours.
     */
    public static String toHex(Color color) {
        // getRGB packs alpha into the top byte; the mask drops it and %06x pads with zeros, so
        // pure blue gives 0000ff.
        return String.format("%06x", color.getRGB() & 0xffffff);
    }

    /**
     * An HTML label is written as its markup without the html tags; plain text is escaped.
     */
    public static void writeLabelText(JLabel label, PrintWriter out) {
        String text = label.getText();
        if (text == null) {
            return;
        }
        // Case-insensitive test of the prefix; 6 is the length of "<html>".
        if (text.regionMatches(true, 0, "<html>", 0, 6)) {
            // The markup is written unescaped because it is already HTML; a trailing closing html
            // tag and any white space after it are dropped.
            out.print(text.substring(6).replaceFirst("(?i)</html>\\s*$", ""));
        } else {
            out.print(escape(text));
        }
    }

    /**
     * The label's icon, if it can export itself, and then its text.
     */
    public static void exportLabel(PrintWriter out, JLabel label, File directory) {
        Icon icon = label.getIcon();
        // Only icons that export themselves are written; the non-breaking space keeps the icon
        // apart from the text.
        if (icon instanceof Exportable) {
            ((Exportable)icon).export(out, directory);
            out.print("&nbsp;");
        }
        writeLabelText(label, out);
    }

    /**
     * The labels of the panel and of the panels in it, in component order.
     */
    public static void exportPanel(PrintWriter out, JPanel panel, File directory) {
        // Components other than labels and panels are skipped; nested panels are walked depth
        // first.
        for (Component component : panel.getComponents()) {
            if (component instanceof JLabel) {
                exportLabel(out, (JLabel)component, directory);
            } else if (component instanceof JPanel) {
                exportPanel(out, (JPanel)component, directory);
            }
        }
    }

    /**
     * Copies the image with that file name from the registered bundle into the export directory,
     * once.
     */
    public static void copyImage(String fileName, File directory) {
        // Nothing is copied without a registered bundle, or if the bundle has no such image.
        URL url = imageBundle == null ? null : imageBundle.resolve(fileName);
        if (url == null) {
            return;
        }
        File target = new File(directory, imagePath(fileName));
        // An existing file is kept, so an image shared by several labels is copied once per export
        // directory and never overwritten.
        if (target.exists()) {
            return;
        }
        // Creates the bundle's folder, since Files.copy fails when the parent directory is
        // missing.
        target.getParentFile().mkdirs();
        try (InputStream in = url.openStream()) {
            Files.copy(in, target.toPath());
        } catch (IOException e) {
            // Unchecked, so it can pass through export methods that declare no IOException.
            throw new UncheckedIOException(e);
        }
    }

    public static void writeImageTag(PrintWriter out, String fileName, int width, int height, boolean withSize) {
        // The path is escaped for the attribute value, double quotes included.
        out.print("<img src=\"" + escape(imagePath(fileName), false, true) + "\"");
        if (withSize) {
            out.print(" width=\"" + width + "\" height=\"" + height + "\"");
        }
        out.print(" border=\"0\">");
    }

    /** Where an image of the page lies, relative to the export directory. */
    public static String imagePath(String fileName) {
        // copyImage and writeImageTag both build their paths here, so the file on disk and the src
        // attribute agree.
        return (imageBundle == null ? "images" : imageBundle.getBundleName()) + "/" + fileName;
    }
}
