package com.zendeno.frontend.jvmsearch;

import com.welneria.framework.system.JavaLocator;
import com.zendeno.config.jvm.JdkInstall;
import com.zendeno.frontend.settings.checks.jvm.JvmChecker;
import com.zendeno.install.PathUtils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Searches the directories of a search mode for Java homes (a directory with bin/java) and keeps
 * each JVM that passes the check, once per real directory. Symbolic links are not followed while
 * walking, so a tree with links is walked once. The listener hears which directory is searched and
 * how many JVMs were found, and stops the search when it is canceled.
 */
public class JvmSearcher {
  /** How deep below a common location a Java home may lie (e.g. /opt/vendor/jdk/Contents/Home). */
  private static final int COMMON_DEPTH = 4;

  /** Told of the progress of a search, which it can cancel. */
  public interface SearchListener {
    void setDirectory(String localizedName);

    void setJVMsFound(int count);

    boolean isCanceled();
  }

  private final SearchListener listener;
  private final SearchMode mode;
  private final boolean selectCurrent;
  private final List<JdkInstall> foundJvms = new ArrayList<JdkInstall>();
  private final Set<String> foundHomes = new HashSet<String>();
  private String searchName = "";

  /**
   * @param selectCurrent whether the JVM this program runs on, when found, becomes the JVM to
   *     select afterwards (its name is then the search name)
   */
  public JvmSearcher(SearchListener listener, SearchMode mode, boolean selectCurrent) {
    this.listener = listener;
    this.mode = mode;
    this.selectCurrent = selectCurrent;
  }

  public void search() {
    // Drives are walked without a depth limit, common locations only COMMON_DEPTH levels down:
    // scan(/opt, 4) reaches /opt/vendor/jdk/Contents/Home with depth 0, where the Java home test
    // still runs.
    int depth = mode == SearchMode.LOCAL_HARD_DRIVES ? Integer.MAX_VALUE : COMMON_DEPTH;
    for (File root : getRoots()) {
      // Checked before each root, so a cancel stops before the next root is walked.
      if (listener.isCanceled()) {
        break;
      }
      scan(root, depth);
    }
  }

  /** The JVMs found, in the order found. */
  public List<JdkInstall> getFoundJvms() {
    // The list itself, not a copy; it grows while search runs.
    return foundJvms;
  }

  /** The name of the JVM to select after the search, "" for none. */
  public String getSearchName() {
    return searchName;
  }

  /** The directories the search starts in. */
  protected List<File> getRoots() {
    List<File> roots = new ArrayList<File>();
    switch (mode) {
      case LOCAL_HARD_DRIVES:
        roots.addAll(Arrays.asList(File.listRoots()));
        break;
      case COMMON_LOCATIONS:
        File defaultDirectory = JavaLocator.getDefaultDirectory();
        if (defaultDirectory != null) {
          roots.add(defaultDirectory);
        }
        String userHome = System.getProperty("user.home");
        if (PathUtils.platformInfo.isWindows()) {
          for (String variable : new String[] {"ProgramFiles", "ProgramFiles(x86)", "ProgramW6432"}) {
            String programFiles = System.getenv(variable);
            if (programFiles != null) {
              roots.add(new File(programFiles));
            }
          }
        } else if (PathUtils.platformInfo.isMacOs()) {
          roots.add(new File("/Library/Java/JavaVirtualMachines"));
          roots.add(new File("/System/Library/Java/JavaVirtualMachines"));
          roots.add(new File(userHome, "Library/Java/JavaVirtualMachines"));
        } else {
          for (String path : new String[] {"/usr/lib/jvm", "/usr/java", "/usr/local", "/opt", "/usr/jdk"}) {
            roots.add(new File(path));
          }
        }
        // Roots that do not exist are skipped by scan, which requires a directory.
        roots.add(new File(userHome, ".sdkman/candidates/java"));
        roots.add(new File(userHome, ".jdks"));
        // the installation of the running JVM and the ones beside it
        File current = new File(System.getProperty("java.home"));
        // The running JVM is found even outside the common locations; a root that repeats another
        // is harmless, as canonical paths keep each JVM once.
        roots.add(current);
        if (current.getParentFile() != null) {
          roots.add(current.getParentFile());
        }
        break;
      default:
        break;
    }
    return roots;
  }

  private void scan(File directory, int depth) {
    if (listener.isCanceled() || !directory.isDirectory()) {
      return;
    }
    listener.setDirectory(directory.getPath());
    if (isJavaHome(directory)) {
      addJvm(directory);
      // a JDK's own jre directory is part of it
      return;
    }
    // After the Java home test, so a Java home at the last level still counts.
    if (depth <= 0) {
      return;
    }
    File[] children = directory.listFiles();
    // listFiles gives null for a directory that cannot be read; it is skipped.
    if (children == null) {
      return;
    }
    // Sorted, so the walk and the order of found JVMs are the same on each run.
    Arrays.sort(children);
    for (File child : children) {
      if (listener.isCanceled()) {
        return;
      }
      // Links are not followed, so a link loop cannot recurse without end; a JVM reachable only
      // through a link below a root is not found.
      if (child.isDirectory() && !Files.isSymbolicLink(child.toPath())) {
        scan(child, depth - 1);
      }
    }
  }

  private static boolean isJavaHome(File directory) {
    // Only a regular file bin/<java executable> makes a Java home; a directory of that name does
    // not.
    return new File(new File(directory, "bin"), PathUtils.javaExecutableName()).isFile();
  }

  private void addJvm(File home) {
    String path = canonicalPath(home);
    // The path is recorded before the check, so a JVM reached twice is checked and listed once,
    // and an invalid one is not checked again.
    if (!foundHomes.add(path)) {
      return;
    }
    JdkInstall jvm = new JdkInstall();
    jvm.setJavaHome(path);
    JvmChecker checker = new JvmChecker(jvm, false);
    checker.setSilent(true);
    checker.run();
    if (!checker.isValid()) {
      return;
    }
    foundJvms.add(jvm);
    listener.setJVMsFound(foundJvms.size());
    // The running JVM is compared by canonical path, as the found homes are.
    if (selectCurrent && path.equals(canonicalPath(new File(System.getProperty("java.home"))))) {
      searchName = jvm.getDisplayName();
    }
  }

  private static String canonicalPath(File file) {
    try {
      return file.getCanonicalPath();
    } catch (IOException e) {
      // Where the canonical path cannot be got, the absolute one is used instead.
      return file.getAbsolutePath();
    }
  }
}
