/*
 * Starts the profiling agent inside a chosen local JVM that is not yet profiled. In GUI mode the
 * agent listens on a port for the ZendeNo GUI. In offline mode it takes its settings from one
 * session of an exported config file. Options parsed into the object returned by createAttachTool
 * let execute and the ask methods fill in answers or skip questions. After selecting the process
 * and warning about class sharing, execute picks the mode. It then passes either a port or an
 * option string built from the config path and session ID to attachNativeAgentWithOptions.
 */
package com.zendeno.cli;

import com.welneria.framework.util.PortUtil;
import com.install4j.api.Util;
import com.install4j.api.context.UserCanceledException;
import com.install4j.runtime.installer.platform.win32.FolderInfo;
import com.zendeno.attach.JvmProcess;
import com.zendeno.cli.CommandLineTool.HelpOptions;
import com.sun.tools.attach.AgentInitializationException;
import com.sun.tools.attach.AgentLoadException;
import com.sun.tools.attach.AttachNotSupportedException;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class EnableApplication extends AbstractJvmAttachCli {
  /**
   * Returned by createAttachTool. Its parsed fields are read throughout, and askConfigFile clears
   * configPath after its first use.
   */
  private Options options = new Options();

  @Override
  protected void printUsage() {
    System.out.println("Usage: jpenable [options]");
    System.out.println();
    System.out.println("jpenable starts the profiling agent in a selected local JVM, so you can connect");
    System.out.println("to it from a different computer. If the ZendeNo GUI is running locally, you");
    System.out.println("can attach directly from the ZendeNo GUI instead of running this executable.");
    System.out.println();
    System.out.println("* if no argument is given, jpenable attempts to discover local JVMs that");
    System.out.println("  are not being profiled yet and asks for all required input on the command ");
    System.out.println("  line.");
    System.out.println("* with the following arguments you can partially or completely supply all");
    System.out.println("  user input on the command line:");
    System.out.println();
    System.out.println("  -d  --pid=PID      The PID of the JVM that should be profiled");
    System.out.println("  -n  --noinput      Do not ask for user input under any circumstances");
    System.out.println("  -h  --help         Show this help");
    System.out.println();
    System.out.println("  GUI mode: (default)");
    System.out.println("  -g  --gui          The ZendeNo GUI will be used to attach to the JVM");
    System.out.println("  -p  --port=nnnnn   The port no which the profiling agent should listen for a");
    System.out.println("                     connection from the ZendeNo GUI");
    System.out.println();
    System.out.println("  Offline mode:");
    System.out.println("  -o  --offline      The JVM will be profiled in offline mode");
    System.out.println("  -c  --config=PATH  Path to the config file that holds the profiling settings");
    System.out.println("  -i  --id=ID        ID of the session in the config file. Not required, if");
    System.out.println("                     the config file holds only a single session.");
    System.out.println();
    System.out.println("Note that the JVM has to be running as the same user as jpenable, otherwise");
    System.out.println("ZendeNo cannot connect to it.");
    if (Util.isWindows()) {
      System.out.println("An exception are Windows services running under the local system account if you");
      System.out.println("list them interactively with jpenable.");
    }
    System.out.println();
    System.exit(0);
  }

  @Override
  protected String getCommandName() {
    return "jpenable";
  }

  @Override
  protected HelpOptions createAttachTool() {
    return options;
  }

  @Override
  protected void execute() throws UserCanceledException {
    initNativeSupport();

    try {

      // Only JVMs without the profiling agent are offered; --pid preselects one when it is set. A
      // null selection skips all attaching and goes straight to exit().
      JvmProcess jvm = selectJvm(ProfilingFilter.UNPROFILED, options.pid);
      if (jvm != null) {

        if (jvm.isClassSharing()) {
          console.println("DANGER! The selected JVM is a client JVM that uses class sharing.");
          console.println("Under some circumstances, a bug in the JVM can cause the JVM to crash in attach mode.");
          console.println("To avoid this problem, start the JVM with the VM parameters -server or -Xshare:off");

          // With --noinput the warning is shown and the attach goes ahead. Otherwise Cancel, at
          // index 1, is the default, and any answer other than Proceed at index 0 exits.
          if (!options.noInput && console.askOption("Do you wish to proceed with attaching anyway?", new String[]{"Proceed", "Cancel"}, new String[]{"p", "c"}, 1) != 0) {
            exit();
          }
        }

        ProfilingMode profilingMode = listJvms();
        switch (profilingMode) {
          case GUI: {
            attachGui(jvm);
            break;
          }
          case OFFLINE: {
            attachOffline(jvm);
            break;
          }
        }
      }
    } catch (AgentInitializationException ex) {
      console.println("ERROR: The agent could not be initialized: " + ex.getMessage());
    } catch (AgentLoadException ex) {
      console.println("ERROR: The agent could not be loaded: " + ex.getMessage());
    } catch (AttachNotSupportedException ex) {
      console.println("ERROR: Attaching is not supported: " + ex.getMessage());
      ex.printStackTrace();
    } catch (UserCanceledException ex) {
      // ignore
    } catch (IOException ex) {
      fail(ex);
    }
    // Errors are only printed and a cancel is ignored, so every path that reaches this point ends
    // with exit().
    exit();
  }

  private ProfilingMode listJvms() throws UserCanceledException {
    ProfilingMode mode;
    // Despite its name, this method only decides the mode. --offline takes precedence; --gui, or
    // --noinput alone, gives GUI mode. The user is asked only when none of the three is set, and
    // index 0 means GUI while any other answer means offline.
    if (options.gui || options.offline || options.noInput) {
      if (options.offline) mode = ProfilingMode.OFFLINE;
      else mode = ProfilingMode.GUI;
    } else {
      String mess = "Please select the profiling mode:";
      int option = console.askOption(mess, new String[]{"GUI mode (attach with ZendeNo GUI)", "Offline mode (use config file to set profiling settings)"}, null, 0, false, true);
      mode = option == 0 ? ProfilingMode.GUI : ProfilingMode.OFFLINE;
    }
    return mode;
  }

  private void attachGui(JvmProcess jvm) throws UserCanceledException, IOException, AgentInitializationException, AgentLoadException, AttachNotSupportedException {
    int port = askPort();
    // GUI mode passes the chosen port and no extra agent options.
    jvm.attachNativeAgentWithOptions(port, "");
    console.println("You can now use the ZendeNo GUI to connect on port " + port);
  }

  private int askPort() throws UserCanceledException {
    // A port from --port is used as given, without the range check that typed input gets.
    if (options.port != null) {
      return options.port.intValue();
    }

    String defaultPort = String.valueOf(PortUtil.getDefaultPort());
    int result = 0;
    // Repeats until a number from 1 to 65535 is typed. "abc" leaves result at 0; "70000" is out of
    // range and is reset to 0. Both print the message and ask again, because 0 is what keeps the
    // loop running.
    do {
      try {
        result = Integer.parseInt(console.askString("Please enter a profiling port", defaultPort));
      } catch (NumberFormatException ex) {
        // ignore, will be caught below when checking range
      }
      if (result < 1 || result > 65535) {
        console.println("Invalid input. The port must be a number between 1 and 65535");
        result = 0;
      }
    } while (result == 0);

    return result;
  }

  private void attachOffline(JvmProcess jvm) throws UserCanceledException, AgentInitializationException, IOException, AgentLoadException, AttachNotSupportedException {
    ConfigSelection configSelection = askSessionConfig();
    StringBuilder sb = new StringBuilder();
    // Session "42" with config "/home/u/c.xml" gives "offline,id=42,config=/home/u/c.xml".
    sb.append("offline,id=").append(configSelection.sessionId).append(",config=");
    if (Util.isWindows()) {
      // On Windows the short form of the path is tried first. Any Throwable from that lookup,
      // including a linkage error, falls back to the path as entered.
      try {
        sb.append(FolderInfo.getShortPathName(configSelection.configPath));
      } catch (Throwable ex) {
        sb.append(configSelection.configPath);
      }
    } else {
      sb.append(configSelection.configPath);
    }

    // Offline mode passes port 0, and all settings go in the option string.
    jvm.attachNativeAgentWithOptions(0, sb.toString());
    console.println("You can now use the jpcontroller utility to start recording.");
  }

  private ConfigSelection askSessionConfig() throws UserCanceledException {
    // A null configPath marks a file that must be asked for again; sessionId stays null until a
    // session is chosen.
    String configPath, sessionId = null;
    do {
      configPath = askConfigFile();
      File configFile = new File(configPath);
      if (!configFile.exists()) {
        console.println("The specified file does not exist.");
        configPath = null;
      } else {
        List<SessionEntry> sessionEntries;
        try {
          sessionEntries = readSessions(configFile);
        } catch (Exception ex) {
          console.println("The specified file does not seem to be a ZendeNo config file.");
          configPath = null;
          // In a do-while loop, continue jumps to the loop condition, so with --noinput this ends
          // the loop and the check after it exits.
          continue;
        }

        // A --id that is not found is reported, and the session is then chosen from the file as if
        // no ID had been given, for example the only session if there is one.
        if (options.sessionId != null) {
          SessionEntry entry = findSession(sessionEntries, options.sessionId);
          if (entry != null) {
            sessionId = options.sessionId;
            break;
          } else {
            console.println("The session with ID " + options.sessionId + " does not exist in the specified config file.");
          }
        }

        int size = sessionEntries.size();
        if (size == 0) {
          console.println("The specified config file does not contain any sessions.");
          configPath = null;
        } else if (size == 1) {
          console.println("Using the single session in the config file.");
          sessionId = sessionEntries.get(0).sessionId;
          break;
        } else {
          // With --noinput and several sessions, the loop is left with sessionId still null, so
          // the check after the loop exits.
          if (options.noInput) {
            console.println("Please specify the --id argument with a correct session ID.");
            break;
          } else {
            List<String> sessionNames = new ArrayList<String>();
            List<String> sessionIds = new ArrayList<String>();
            for (SessionEntry sessionEntry : sessionEntries) {
              sessionNames.add(sessionEntry.sessionName);
              sessionIds.add(sessionEntry.sessionId);
            }
            // Names are shown and IDs serve as answer keys. Both lists were filled in the same
            // order, so the returned index picks the matching ID.
            int option = console.askOption("Please choose the session ID", sessionNames.toArray(new String[sessionNames.size()]), sessionIds.toArray(new String[sessionIds.size()]), -1, false, true);
            sessionId = sessionIds.get(option);
            break;
          }
        }
      }
    } while (configPath == null && !options.noInput);
    // Without --noinput the loop is left only with both values set, since a refused file is asked
    // for again. With --noinput a single pass is made, and a missing value ends the run here.
    if ((configPath == null || sessionId == null) && options.noInput) exit();

    return new ConfigSelection(configPath, sessionId);
  }

  private SessionEntry findSession(List<SessionEntry> sessionEntries, String sessionId) {
    for (SessionEntry sessionEntry : sessionEntries) {
      // Returns the first entry whose ID matches, so with duplicate IDs the earlier session wins;
      // null when none matches.
      if (sessionEntry.sessionId.equals(sessionId)) return sessionEntry;
    }
    return null;
  }

  private List<SessionEntry> readSessions(File configFile) throws Exception {
    DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
    // only the session list is read, external entities and DTDs are never needed
    try {
      factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
      factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
    } catch (ParserConfigurationException ex) {
      // parser does not support these features, keep its defaults
    }
    factory.setExpandEntityReferences(false);
    // Any parse or I/O exception propagates; askSessionConfig then treats the file as not being a
    // config file.
    Document document = factory.newDocumentBuilder().parse(configFile);
    // Matches session elements at any depth, in document order.
    NodeList sessionElements = document.getElementsByTagName("session");
    List<SessionEntry> sessionEntries = new ArrayList<SessionEntry>();
    int elementCount = sessionElements.getLength();
    for (int j = 0; j < elementCount; j++) {
      Element element = (Element)sessionElements.item(j);
      String sessionId = element.getAttribute("id");
      String sessionName = element.getAttribute("name");
      // DOM getAttribute returns an empty string for a missing attribute. So an element without an
      // id is skipped, while a missing name is kept as an empty name.
      if (sessionId != null && !sessionId.isEmpty() && sessionName != null) {
        sessionEntries.add(new SessionEntry(sessionId, sessionName));
      }
    }
    return sessionEntries;
  }

  private String askConfigFile() throws UserCanceledException {
    // With --config given, the explanatory text and the prompt are skipped once; a refused file is
    // asked for again.
    String configPath = options.configPath;
    options.configPath = null;
    if (configPath != null) return configPath;
    console.more("Profiling settings are supplied by a ZendeNo config file. You can export a session configuration by invoking Session->Export Session Settings from ZendeNo's main menu.");
    console.println();
    return console.askString("Please enter the path to the ZendeNo config file", "");
  }

  public static void main(String[] args) throws UserCanceledException {
    run(new EnableApplication(), args);
  }

  /**
   * Holds the jpenable options as typed fields; absent options leave the boxed fields null and the
   * flags false.
   */
  private class Options extends HelpOptions {
    private Integer pid;
    private boolean gui;
    private Integer port;
    private boolean offline;
    private String configPath;
    private String sessionId;
    private boolean noInput;

    @Override
    public void parseOptions(String[] args) {
      // Options are declared before super.parseOptions(args) runs and are read back with getValue
      // after it.
      Option pidOption = numberOption('d', "pid");
      Option guiOption = flag('g', "gui");
      Option portOption = numberOption('p', "port");
      Option offlineOption = flag('o', "offline");
      Option configOption = stringOption('c', "config");
      Option idOption = stringOption('i', "id");
      Option noInputOption = flag('n', "noinput");
      super.parseOptions(args);

      pid = (Integer)getValue(pidOption);
      gui = toBoolean(getValue(guiOption));
      port = (Integer)getValue(portOption);
      offline = toBoolean(getValue(offlineOption));
      configPath = (String)getValue(configOption);
      sessionId = (String)getValue(idOption);
      noInput = toBoolean(getValue(noInputOption));
      // --gui and --offline exclude each other. With --noinput nothing may be asked, so the mode
      // must be given, and so must its value: --port for GUI mode and --config for offline mode.
      if (gui && offline) printError("cannot specify --gui and --offline at the same time.");
      if (noInput) {
        if (!gui && !offline) printError("specify either --gui or --offline.");
        if (gui && port == null) printError("Specify --port.");
        if (offline && configPath == null) printError("Specify --config.");
      }
    }
  }

  private enum ProfilingMode {
    GUI, OFFLINE;
  }

  /**
   * Pairs the config path with the session ID chosen from that file.
   */
  private static class ConfigSelection {
    private final String configPath;
    private final String sessionId;

    private ConfigSelection(String configPath, String sessionId) {
      this.configPath = configPath;
      this.sessionId = sessionId;
    }
  }

  /**
   * One session element of the config file. Its sessionId is never empty, because readSessions
   * skips those elements.
   */
  private static class SessionEntry {
    private final String sessionId;
    private final String sessionName;

    private SessionEntry(String sessionId, String sessionName) {
      this.sessionId = sessionId;
      this.sessionName = sessionName;
    }

    @Override
    public String toString() {
      final StringBuilder sb = new StringBuilder();
      sb.append("Session{");
      sb.append("id='").append(sessionId).append('\'');
      sb.append(", name='").append(sessionName).append('\'');
      sb.append('}');
      return sb.toString();
    }

  }
}
