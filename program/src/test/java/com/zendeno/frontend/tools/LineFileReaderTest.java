package com.zendeno.frontend.tools;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

/**
 * A list file of jpcompare: its lines come back in order (blank ones too, the caller skips
 * them), a missing file gives null.
 */
class LineFileReaderTest {
    @Test
    void readsTheLinesOrNullForAMissingFile(@TempDir Path dir) throws Exception {
        Path list = dir.resolve("snapshots.txt");
        // CRLF and LF both end a line, the blank line is kept, spaces inside a line stay, and the
        // final newline adds no empty line.
        Files.write(list, "a.jps\r\n\nb d.jps\n".getBytes(StandardCharsets.UTF_8));
        // A null charset still reads this ASCII content.
        assertEquals(Arrays.asList("a.jps", "", "b d.jps"), LineFileReader.readLines(list.toFile(), null));
        assertNull(LineFileReader.readLines(new File(dir.toFile(), "none.txt"), StandardCharsets.UTF_8));
    }
}
