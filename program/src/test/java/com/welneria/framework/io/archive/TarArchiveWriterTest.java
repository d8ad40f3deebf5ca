package com.welneria.framework.io.archive;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

class TarArchiveWriterTest {
    @TempDir
    File dir;

    @Test
    void archiveUnpacksWithTarAndKeepsPermissions() throws Exception {
        File lib = new File(dir, "linux-x64");
        lib.mkdir();
        File library = new File(lib, "libagent.so");
        // 700 bytes is more than one 512-byte tar block, so the content spans two blocks, the last
        // one padded.
        Files.writeString(library.toPath(), "x".repeat(700));
        // 4 + 125 + 11 = 140 characters, more than the 100-byte name field of a tar header.
        String longName = "bin/" + "deep/".repeat(25) + "libagent.so";
        File archive = new File(dir, "agent.tar");

        // Directories get 0755 and files 0640; 0640 is the "rw-r-----" checked below.
        ArchiveWriter writer = new TarArchiveWriter(archive, (path, isDirectory) -> isDirectory ? 0755 : 0640);
        writer.addEntry(lib, "bin/linux-x64/");
        writer.addEntry(library, "bin/linux-x64/libagent.so");
        // The same file goes in twice, under two names, so the long name gets content of its own
        // to check.
        writer.addEntry(library, longName);
        writer.finish();

        File out = new File(dir, "out");
        out.mkdir();
        // Runs the system tar, which must be on the path; inheritIO sends its error messages to
        // the test output.
        Process tar = new ProcessBuilder("tar", "-xf", archive.getPath(), "-C", out.getPath()).inheritIO().start();
        assertEquals(0, tar.waitFor());
        File unpacked = new File(out, "bin/linux-x64/libagent.so");
        assertEquals("x".repeat(700), Files.readString(unpacked.toPath()));
        assertEquals("x".repeat(700), Files.readString(new File(out, longName).toPath()));
        assertEquals("rw-r-----", java.nio.file.attribute.PosixFilePermissions.toString(Files.getPosixFilePermissions(unpacked.toPath())));
        assertTrue(new File(out, "bin/linux-x64").isDirectory());
    }
}
