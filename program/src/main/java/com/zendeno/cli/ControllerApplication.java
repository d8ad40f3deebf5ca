/*
 * Connects to the management bean server of a profiled JVM and opens an interactive menu on its
 * remote controller bean. The JVM is either a remote one given as host:port or a local process
 * chosen by PID or from a list. parseArguments fills host, port or pid, and execute reads them to
 * pick the connector. findMBean stores that connector in a field, waits for the bean to be
 * registered, and returns it. shutdown sets the closing flag that handleNotification reads, so a
 * deliberate close is not reported as a lost connection.
 */
package com.zendeno.cli;

import com.install4j.api.context.UserCanceledException;
import com.zendeno.attach.JvmProcess;
import com.zendeno.attach.jmx.Credentials;
import com.zendeno.attach.jmx.CredentialsProvider;
import com.zendeno.attach.jmx.JmxAgentConnection;
import com.zendeno.attach.jmx.JmxConnector;
import com.zendeno.attach.jmx.ManagementConsole;
import com.zendeno.attach.jmx.RemoteServerConnector;

import java.io.IOException;
import java.util.LinkedList;

import javax.management.MBeanServerConnection;
import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.OperationsException;
import javax.management.remote.JMXConnectionNotification;

/**
 * The application passes itself to both connector constructors in execute, as it provides
 * getCredentials and handleNotification.
 */
public class ControllerApplication extends AbstractJvmAttachCli implements CredentialsProvider, NotificationListener {
  /**
   * Number of one-second polls to wait for the MBean, set by the system property
   * zendeno.maxWait. The default of 20 gives a wait of about 20 seconds.
   */
  private static final int maxWait = Integer.getInteger("zendeno.maxWait", 20);

  /**
   * Null until findMBean runs; the cancel handler in execute checks it because shutdown
   * dereferences it.
   */
  private JmxConnector connector;
  /**
   * Set only by shutdown, before it closes the connector.
   */
  private boolean closing;

  /**
   * Non-null only when a host:port argument was parsed; execute uses that to choose the remote
   * connector.
   */
  private String host;
  private int port;
  /**
   * Null unless a bare number was given; it is then passed to selectJvm to preselect the local
   * process.
   */
  private Integer pid;

  @Override
  protected void printUsage() {
    System.out.println("Usage: jpcontroller [host:port] | [pid]");
    System.out.println();
    System.out.println("* if no argument is given, jpcontroller attempts to discover local JVMs that");
    System.out.println("   are being profiled");
    System.out.println("* if a single number is specified, jpcontroller attempts to connect to the JVM");
    System.out.println("   with process ID [pid]. If that JVM is not profiled, jpcontroller cannot");
    System.out.println("   connect. In that case, use the jpenable utility first.");
    System.out.println("* otherwise, jpcontroller connects to \"host:port\", where port is the value");
    System.out.println("   that has been specified in the VM parameter -Djprofiler.jmxServerPort=[port]");
    System.out.println("   for the profiled JVM.");
    System.out.println();

    System.exit(0);
  }

  @Override
  protected LinkedList<String> parseArguments(String[] args) throws IOException {
    LinkedList<String> arguments = super.parseArguments(args);

    // At most one positional argument is accepted. An argument with a colon is split into host and
    // port: ":8849" gives host "localhost" and port 8849. "a:b:c" gives three parts, and "host:"
    // gives one because String.split drops trailing empty strings; both print the usage. Any other
    // argument must be a plain number and becomes the PID. A non-numeric port or PID raises
    // NumberFormatException, which also prints the usage.
    if (arguments.size() > 1) {
      printUsage();
      System.exit(1);
    } else if (arguments.size() == 1) {
      String arg = arguments.get(0);
      try {
        if (arg.indexOf(':') > -1) {
          String[] parts = arg.split(":");
          if (parts.length != 2) {
            printUsage();
            System.exit(1);
          }
          host = parts[0];
          if (host.isEmpty()) host = "localhost";
          port = Integer.parseInt(parts[1]);
        } else {
          pid = Integer.parseInt(arg);
        }
      } catch (NumberFormatException ex) {
        printUsage();
        System.exit(1);
      }
    }
    return arguments;
  }

  @Override
  protected void execute() throws UserCanceledException {
    initNativeSupport();

    try {
      ObjectInstance controller;
      if (host != null) {
        try {
          controller = findMBean(new RemoteServerConnector(host, port, this, this, this));
        } catch (IOException ex) {
          console.println("No connection to an MBean server at " + host + ":" + port + " could be made");
          console.println("If the remote computer is only reachable via an IP address, please add");
          console.println("-Djava.rmi.server.hostname=[IP address] as a VM parameter to the remote VM");
          // The compiler treats exit() as a call that may return, so controller needs a value on
          // this path to be definitely assigned.
          controller = null;
          exit();
        }
      } else {
        // Only JVMs already running the profiling agent are offered.
        JvmProcess jvm = selectJvm(ProfilingFilter.PROFILED, pid);
        controller = findMBean(new JmxAgentConnection(jvm, this, this, this));
      }
      console.println("Connection established successfully.");
      console.println();

      // The menu works on the bean and the connection that findMBean set up, and shutdown follows
      // once the menu returns.
      ManagementConsole.runMenu(controller, connector.getConnection());
      shutdown();
    } catch (UserCanceledException ex) {
      console.println();
      console.println("Canceled.");
      // A cancel before findMBean has stored a connector leaves nothing to close, so it exits
      // directly.
      if (connector != null) shutdown();
      else exit();
    } catch (IOException ex) {
      fail(ex);
    } catch (OperationsException ex) {
      fail(ex);
    }
  }

  private ObjectInstance findMBean(JmxConnector connector) throws IOException, OperationsException, UserCanceledException {
    // Stored first so that shutdown, called below or from execute, can close this connection.
    this.connector = connector;
    MBeanServerConnection connection = connector.getConnection();
    ObjectName controllerName = new ObjectName("com.zendeno.api.agent.mbean:type=RemoteController");

    if (!connection.isRegistered(controllerName)) {
      console.println("ZendeNo MBean not found. Waiting for " + maxWait + " seconds.");
      // Polls once a second, printing a dot each round, for at most maxWait rounds: the default of
      // 20 gives at most 20 dots, about 20 seconds. The registration check comes before the count,
      // so polling stops as soon as the bean appears. An interrupted sleep is ignored.
      for (int i = 0; !connection.isRegistered(controllerName) && i < maxWait; i++) {
        try {
          Thread.sleep(1000);
        } catch (InterruptedException ex) {
          // ignore
        }
        console.print(".");
      }
      console.println();

      if (!connection.isRegistered(controllerName)) {
        console.println("ERROR: The ZendeNo MBean was not registered in the profiled JVM");
        console.println("Maybe the JVM has been started with the \"nowait\" option and has never been");
        console.println("connected to by a ZendeNo GUI");

        shutdown();
      }
    }
    // If the name is not registered, the JMX getObjectInstance call throws
    // InstanceNotFoundException, an OperationsException, which execute passes to fail.
    return connection.getObjectInstance(controllerName);
  }

  @Override
  public Credentials getCredentials() {
    console.println("The MBean server of the profiled JVM requires authorization.");
    // A canceled prompt yields null instead of passing the cancel on.
    try {
      String userName = console.askString("User name:", "");
      String password = console.askPassword("Password:", "");
      return new Credentials(userName, password);
    } catch (UserCanceledException e) {
      return null;
    }
  }

  @Override
  public void handleNotification(Notification notification, Object o) {
    String type = notification.getType();
    // A failed connection and a closed connection are both treated as the end of the session.
    if (type.equals(JMXConnectionNotification.FAILED) || type.equals(JMXConnectionNotification.CLOSED)) {
      // closing is true once shutdown has started, so a close that shutdown caused prints nothing
      // here.
      if (!closing) console.println("ERROR: Connection to the profiled JVM was lost");
      try {
        Thread.sleep(200L);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
      exit();
    }
  }

  private void shutdown() {
    // Must be set before close() so that the CLOSED notification this close produces is not
    // reported as a lost connection.
    closing = true;
    connector.close();
    try {
      // Gives the CLOSED notification five seconds to reach handleNotification, which calls
      // exit(). The error below is printed if the run is still going after that pause.
      Thread.sleep(5000L);
    } catch (InterruptedException e) {
      e.printStackTrace();
    }
    console.println("ERROR: The MBean server did not terminate properly.");
    exit();
  }

  public static void main(String[] args) throws UserCanceledException {
    run(new ControllerApplication(), args);
  }

  @Override
  protected String getCommandName() {
    return "jpcontroller";
  }
}
