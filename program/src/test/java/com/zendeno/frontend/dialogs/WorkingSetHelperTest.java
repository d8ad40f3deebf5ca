package com.zendeno.frontend.dialogs;

import com.zendeno.core.snapshot.LoadInfo;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

/**
 * The working set that applying profiling settings instruments again: the class files in the
 * directories and archives of the JVM's class path; without a class path there is none to count.
 */
class WorkingSetHelperTest {
    @Test
    void countsTheClassFilesOfTheClassPath(@TempDir Path dir) throws Exception {
        Path classes = Files.createDirectories(dir.resolve("classes/a/b"));
        Files.createFile(classes.resolve("One.class"));
        Files.createFile(classes.resolve("Two.class"));
        // Not a class file, so it is not counted.
        Files.createFile(classes.resolve("readme.txt"));
        File jar = dir.resolve("lib.jar").toFile();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(jar))) {
            // Only entry names count, not their data; the manifest is not a class file.
            out.putNextEntry(new ZipEntry("c/Three.class"));
            out.putNextEntry(new ZipEntry("META-INF/MANIFEST.MF"));
        }
        LoadInfo loadInfo = new LoadInfo();
        // A directory entry is searched through its subdirectories, down to a/b.
        loadInfo.getClassPaths().add(dir.resolve("classes").toString());
        loadInfo.getClassPaths().add(jar.getPath());

        // 2 class files in the directory plus 1 in the archive give 3.
        assertEquals(3, WorkingSetHelper.getWorkingSetSize(loadInfo, null));
        assertEquals(WorkingSetHelper.WORKING_SET_LIMIT, WorkingSetHelper.getWorkingSetLimit(loadInfo));
        // An empty class path is not supported, and its limit is 0.
        assertFalse(WorkingSetHelper.isSupported(new LoadInfo()));
        assertEquals(0, WorkingSetHelper.getWorkingSetLimit(new LoadInfo()));
    }
}
