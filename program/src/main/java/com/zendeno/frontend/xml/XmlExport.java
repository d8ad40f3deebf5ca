package com.zendeno.frontend.xml;

import java.awt.Component;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.swing.JOptionPane;

import org.jdom2.Document;
import org.jdom2.output.Format;
import org.jdom2.output.XMLOutputter;

/**
 * Writes an XML document that a view exports (for example the heap walker's selection steps) to a
 * file, indented; a file that cannot be written is reported in a message over the given component.
 */
public class XmlExport {

    private XmlExport() {
    }

    /** Returns whether the file was written. */
    public static boolean write(File file, Document document, Component parent) {
        // FileOutputStream truncates an existing file. Try-with-resources closes it even when
        // output fails.
        try (OutputStream out = new FileOutputStream(file)) {
            // Pretty format indents the XML. A write that fails partway can leave a truncated
            // file.
            new XMLOutputter(Format.getPrettyFormat()).output(document, out);
            return true;
        } catch (IOException e) {
            // The message blocks the calling thread until it is dismissed.
            JOptionPane.showMessageDialog(parent, "Could not write " + file + ":\n" + e.getMessage(),
                    "Export", JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }
}
