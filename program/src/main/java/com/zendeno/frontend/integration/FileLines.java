package com.zendeno.frontend.integration;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Reads and writes the text files that an integration changes (an IDE's start script or
 * configuration) line by line, in the platform's encoding, telling the user over the owner when
 * that fails.
 */
public final class FileLines {
    private FileLines() {
    }

    /** The lines of the file; null, after telling so over owner, if it cannot be read. */
    public static List<String> readLines(File file, Component owner) {
        try {
            // Bytes that are not valid in the platform charset also raise an IOException
            // (MalformedInputException), so such a file counts as unreadable too.
            return Files.readAllLines(file.toPath(), Charset.defaultCharset());
        } catch (IOException e) {
            JOptionPane.showMessageDialog(owner, "The file\n" + file + "\ncould not be read.", "Read error", JOptionPane.ERROR_MESSAGE);
            return null;
        }
    }

    /**
     * Writes the lines, each ended by lineSeparator (null for the platform's); false, after telling
     * so over owner, if the file cannot be written.
     */
    public static boolean writeLines(List<String> lines, File destination, Component owner, String lineSeparator) {
        String separator = lineSeparator != null ? lineSeparator : System.lineSeparator();
        StringBuilder text = new StringBuilder();
        for (String line : lines) {
            // The last line also gets a separator, so the file ends with one: [a, b] with "\n"
            // gives "a\nb\n".
            text.append(line).append(separator);
        }
        try {
            // With no open options, Files.write creates the file or truncates it, so the old
            // contents are replaced.
            Files.write(destination.toPath(), text.toString().getBytes(Charset.defaultCharset()));
            return true;
        } catch (IOException e) {
            JOptionPane.showMessageDialog(owner, "The file\n" + destination + "\ncould not be written.", "Write error", JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }
}
