package com.zendeno.core.session;

import com.sun.management.HotSpotDiagnosticMXBean;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.management.ManagementFactory;
import java.nio.file.Files;
import java.util.zip.GZIPOutputStream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

class FileFormatTest {
    @TempDir
    File dir;

    @Test
    void detectsHeapDumpWrittenByTheJdkPlainAndGzipped() throws Exception {
        File hprof = new File(dir, "heap.hprof");
        // The JVM running the test dumps its own heap, so the file is a real HPROF file.
        ManagementFactory.getPlatformMXBean(HotSpotDiagnosticMXBean.class).dumpHeap(hprof.getPath(), true);
        assertEquals(FileFormat.HPROF, FileFormat.detect(hprof));

        File gz = new File(dir, "heap.hprof.gz");
        try (GZIPOutputStream out = new GZIPOutputStream(new FileOutputStream(gz))) {
            // A gzip copy of the same dump is also detected as HPROF, so detection reads through
            // the compression.
            Files.copy(hprof.toPath(), out);
        }
        assertEquals(FileFormat.HPROF, FileFormat.detect(gz));
    }

    @Test
    void refusesOtherAndShortFiles() throws Exception {
        File text = new File(dir, "notes.txt");
        // Header text with an unknown version is refused.
        Files.writeString(text.toPath(), "JAVA PROFILE 9.9.9 is not a known version");
        assertNull(FileFormat.detect(text));
        File shortFile = new File(dir, "short.hprof");
        // A file that ends right after a known header string is refused as well.
        Files.writeString(shortFile.toPath(), "JAVA PROFILE 1.0.2");
        assertNull(FileFormat.detect(shortFile));
    }
}
