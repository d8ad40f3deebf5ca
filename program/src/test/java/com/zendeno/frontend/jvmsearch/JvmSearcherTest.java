package com.zendeno.frontend.jvmsearch;

import com.zendeno.config.jvm.JdkInstall;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The JVM search of the JVM list's wizard: Java homes below the search roots, each real directory
 * once, only those the check accepts, and a search that stops when the listener cancels it.
 */
class JvmSearcherTest {
    @TempDir
    Path dir;

    /**
     * Records every directory reported as searched and the last count of JVMs found; the cancel
     * flag is returned on every poll.
     */
    private static class Listener implements JvmSearcher.SearchListener {
        final List<String> directories = new ArrayList<String>();
        int found;
        boolean cancel;

        public void setDirectory(String localizedName) {
            directories.add(localizedName);
        }

        public void setJVMsFound(int count) {
            found = count;
        }

        public boolean isCanceled() {
            return cancel;
        }
    }

    /**
     * Restricting the roots to the temp directory means the search sees only the tree this test
     * builds.
     */
    private JvmSearcher searcher(Listener listener) {
        return new JvmSearcher(listener, SearchMode.COMMON_LOCATIONS, false) {
            @Override
            protected List<File> getRoots() {
                return Collections.singletonList(dir.toFile());
            }
        };
    }

    @Test
    void findsEachCheckedJavaHomeOnce() throws Exception {
        Path home = dir.resolve("vendor/jdk-a");
        Files.createDirectories(home.resolve("bin"));
        Path java = Paths.get(System.getProperty("java.home"), "bin", "java");
        // bin/java links to the running JVM's launcher, so the check can run it and report the
        // running version. Creating the link needs a platform that supports symbolic links.
        Files.createSymbolicLink(home.resolve("bin/java"), java);
        // "linked" is a second path to the same home. Only one JVM may be found, and it is
        // compared by canonical path, which also copes with a temp directory that is itself behind
        // a link.
        Files.createSymbolicLink(dir.resolve("linked"), home);
        Path broken = dir.resolve("broken");
        Files.createDirectories(broken.resolve("bin"));
        // "broken" looks like a Java home, but its empty bin/java cannot be run, so the check must
        // reject it.
        Files.write(broken.resolve("bin/java"), new byte[0]);
        // "other" holds no Java home, yet the listener must still be told it was searched.
        Files.createDirectories(dir.resolve("other/empty"));

        Listener listener = new Listener();
        JvmSearcher searcher = searcher(listener);
        searcher.search();

        assertEquals(1, searcher.getFoundJvms().size());
        JdkInstall jvm = searcher.getFoundJvms().get(0);
        assertEquals(home.toFile().getCanonicalPath(), jvm.getJavaHome());
        assertEquals(System.getProperty("java.version"), jvm.getVersion());
        assertEquals(1, listener.found);
        assertTrue(listener.directories.contains(dir.resolve("other").toString()));
        assertEquals("", searcher.getSearchName());

        Listener canceling = new Listener();
        // With cancel set before the search starts, the search must stop before reporting any
        // directory or finding any JVM.
        canceling.cancel = true;
        JvmSearcher canceled = searcher(canceling);
        canceled.search();
        assertEquals(0, canceled.getFoundJvms().size());
        assertTrue(canceling.directories.isEmpty());
    }
}
