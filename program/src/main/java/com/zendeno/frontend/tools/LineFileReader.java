package com.zendeno.frontend.tools;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.LinkedList;

/**
 * Reads a text file line by line, as the command line tools read their list files (one snapshot
 * path a line).
 */
public final class LineFileReader {
    private LineFileReader() {
    }

    /**
     * The lines of the file in the given character set (the platform's default where null), without
     * their line ends; null where the file is missing or can't be read.
     */
    public static LinkedList<String> readLines(File file, Charset charset) {
        // A directory or missing file gives null, just as a read error does; an empty file gives
        // an empty list.
        if (file == null || !file.isFile()) {
            return null;
        }
        LinkedList<String> lines = new LinkedList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(file),
                charset != null ? charset : Charset.defaultCharset()))) {
            String line;
            while ((line = reader.readLine()) != null) {
                lines.add(line);
            }
        } catch (IOException e) {
            // Lines read before the error are dropped with it.
            return null;
        }
        return lines;
    }
}
