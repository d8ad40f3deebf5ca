package com.zendeno.frontend.integration;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The lines of an IDE's configuration file as an integration rewrites them: each line ended by
 * the separator asked for, and read back as written.
 */
class FileLinesTest {
    @TempDir
    Path dir;

    @Test
    void writtenLinesReadBack() throws Exception {
        File file = dir.resolve("ide.conf").toFile();
        // The last line gets the separator too, so the file ends in "\r\n", and the empty middle
        // line is kept as a bare separator.
        assertTrue(FileLines.writeLines(Arrays.asList("a=1", "", "b=2"), file, null, "\r\n"));
        assertEquals("a=1\r\n\r\nb=2\r\n", new String(Files.readAllBytes(file.toPath())));
        // Reading drops the "\r\n" separators, keeps the empty line and adds no empty entry after
        // the final separator.
        assertEquals(Arrays.asList("a=1", "", "b=2"), FileLines.readLines(file, null));
    }
}
