/*
 * Writes a heap dump of a local JVM to a file. execute selects the process, decides whether
 * unreferenced objects are included, resolves the target file, and passes the path and that choice
 * to setAgentFlag. resolveDumpFile makes sure the name ends in .hprof and moves an unwritable
 * target to the home directory. It then appends a counter until the name is free. When --pid is
 * given, this class takes the flag and the file name from the options or their defaults, without
 * asking.
 */
package com.zendeno.cli;

import com.install4j.api.Util;
import com.install4j.api.context.UserCanceledException;
import com.zendeno.attach.JvmProcess;
import com.zendeno.cli.CommandLineTool.HelpOptions;
import com.sun.tools.attach.AttachNotSupportedException;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Method;

/**
 * jpdump writes an HPROF heap dump of a local JVM, profiled or not, to a file that can be opened
 * in the ZendeNo GUI.
 */
public class HprofApplication extends AbstractJvmAttachCli {
  /**
   * Lowercase, to match the lowercased name check in resolveDumpFile.
   */
  public static final String HPROF_EXTENSION = ".hprof";

  /**
   * Returned by createAttachTool; its fields drive listJvms and askFileName.
   */
  private DumpOptions dumpOptions = new DumpOptions();

  @Override
  protected void printUsage() {
    System.out.println("Usage: jpdump [options]");
    System.out.println();
    System.out.println("jpdump saves an HPROF heap dump from a locally running JVM to a file.");
    System.out.println("The HPROF file can then be opened in the ZendeNo GUI.");
    System.out.println();
    System.out.println("* if no argument is given, jpdump lists all locally running JVMs.");
    System.out.println("* with the following arguments you can partially or completely supply all");
    System.out.println("  user input on the command line:");
    System.out.println();
    System.out.println("  -p  --pid=PID      The PID of the JVM whose heap should be dumped");
    System.out.println("                     With a specified PID, no further questions will by asked.");
    System.out.println("  -a  --all          Save all objects. If not specified, only live objects are");
    System.out.println("                     dumped");
    System.out.println("  -f  --file=PATH    Path to the dump file. If not specified, the dump file");
    System.out.println("                     <VM name>.hprof is written in the current directory.");
    System.out.println("                     If the file already exists, a number is appended.");
    System.out.println("  -h  --help         Show this help");
    System.out.println();
    System.out.println("Note that the JVM has to be running as the same user as jpdump, otherwise");
    System.out.println("ZendeNo cannot connect to it.");
    if (Util.isWindows()) {
      System.out.println("An exception are Windows services running under the local system account if you");
      System.out.println("list them interactively with jpdump.");
    }
    System.out.println();

    System.exit(0);
  }

  @Override
  protected HelpOptions createAttachTool() {
    return dumpOptions;
  }

  @Override
  protected void execute() throws UserCanceledException {
    initNativeSupport();

    try {

      // JVMs in every profiling state are offered; a null selection skips the dump.
      JvmProcess jvm = selectJvm(ProfilingFilter.ALL, dumpOptions.pid);
      if (jvm != null) {
        // The returned value means unreferenced objects are included, so true corresponds to
        // --all.
        boolean unreferenced = listJvms();
        File saveFile = resolveDumpFile(jvm);
        console.println();
        console.println("Creating heap dump file " + saveFile + " ...");
        jvm.setAgentFlag(saveFile.getPath(), unreferenced);
      }
    } catch (AttachNotSupportedException ex) {
      console.println("ERROR: Attaching is not supported: " + ex.getMessage());
      ex.printStackTrace();
    } catch (UserCanceledException ex) {
      // ignore
    } catch (IOException ex) {
      fail(ex);
    }
    exit();
  }

  private boolean listJvms() throws UserCanceledException {
    // Despite its name, this method only decides whether unreferenced objects are dumped. With
    // --pid it returns --all; otherwise the user is asked, with no as the default.
    if (dumpOptions.pid != null) {
      return dumpOptions.saveAll;
    } else {
      return console.askYesNo("Do you want to dump unreferenced objects as well?", false);
    }
  }

  private File resolveDumpFile(JvmProcess jvm) throws UserCanceledException, IOException {
    String fileName = askFileName(jvm);

    // Case-insensitive, so "heap.HPROF" is kept as it is while "heap" becomes "heap.hprof".
    if (!fileName.toLowerCase().endsWith(HPROF_EXTENSION)) {
      fileName += HPROF_EXTENSION;
    }

    File saveFile = new File(fileName).getCanonicalFile();
    // A file that does not exist yet is never writable itself; its directory decides.
    if (!isWritable(saveFile.exists() ? saveFile : saveFile.getParentFile())) {
      // Only the file name is kept, so "/opt/x/vm_42.hprof" becomes vm_42.hprof in the user's home
      // directory.
      saveFile = new File(System.getProperty("user.home"), saveFile.getName());
      console.println("The file is not writable, it will be saved to your home directory instead.");
    }
    String origFileName = saveFile.getName();
    String origOrChangedFileName = origFileName;
    int index = 0;
    while (saveFile.exists()) {
      // Each candidate is built from the original name. If vm_42.hprof and vm_42_1.hprof exist,
      // vm_42_2.hprof is chosen, not vm_42_1_1.hprof. The last six characters are cut whatever
      // their case, so "heap.HPROF" gives "heap_1.hprof".
      origOrChangedFileName = origFileName.substring(0, origFileName.length() - HPROF_EXTENSION.length()) + "_" + (++index) + HPROF_EXTENSION;
      saveFile = new File(saveFile.getParent(), origOrChangedFileName).getCanonicalFile();
    }
    if (!origOrChangedFileName.equals(origFileName)) {
      console.println("The file exists. The file name has been changed to " + origOrChangedFileName);
    }

    return saveFile;
  }

  private static boolean isWritable(File file) {
    try {
      // Files.isWritable is reached through reflection, so this also runs where java.nio.file is
      // missing. Any failure here, such as a missing class, counts as writable.
      Class<?> path = Class.forName("java.nio.file.Path");

      Method toPath = File.class.getDeclaredMethod("toPath");
      Class<?> filesClass = Class.forName("java.nio.file.Files");
      Method isWritable = filesClass.getDeclaredMethod("isWritable", path);
      return (Boolean)isWritable.invoke(null, toPath.invoke(file));
    } catch (Exception e) {
      // assume writable
      return true;
    }
  }

  private String askFileName(JvmProcess jvm) throws UserCanceledException {
    // --file comes first; with --pid the default name is used without asking; otherwise a prompt
    // offers the default.
    String defaultFileName = "vm_" + jvm.getId() + HPROF_EXTENSION;
    if (dumpOptions.filePath != null) return dumpOptions.filePath;
    if (dumpOptions.pid != null) return defaultFileName;
    console.more("Dump files with an .hprof extension can be opened in ZendeNo. If you do not specify that extension, it will be added automatically.");
    console.println();
    return console.askString("Please enter a file name for saving the HPROF dump", defaultFileName);
  }

  public static void main(String[] args) throws UserCanceledException {
    run(new HprofApplication(), args);
  }

  @Override
  protected String getCommandName() {
    return "jpdump";
  }

  private class DumpOptions extends HelpOptions {
    private Integer pid;
    private String filePath;
    private boolean saveAll;

    @Override
    public void parseOptions(String[] args) {
      Option pidOption = numberOption('p', "pid");
      Option fileOption = stringOption('f', "file");
      // The -a flag fills saveAll, which listJvms returns when --pid is given.
      Option processExecutionOption = flag('a', "all");
      super.parseOptions(args);

      pid = (Integer)getValue(pidOption);
      filePath = (String)getValue(fileOption);
      saveAll = toBoolean(getValue(processExecutionOption));
    }
  }
}
