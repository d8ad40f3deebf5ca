/*
 * Command-line tool that connects to a JVM exposing a ZendeNo RemoteController MBean, either over
 * remote JMX at host:port or through a locally selected process, and then hands the MBean and its
 * server connection to ControllerSession.run. parseArguments picks the mode by filling either host
 * and port or pid. connect reads those fields, builds the matching connector and calls
 * waitForMBean, which stores the connector in the connection field before polling. The class
 * itself serves as credential prompt and connection listener. handleNotification and
 * terminateConnection share the shuttingDown flag, so a deliberate close does not print the
 * lost-connection error.
 */
package com.zendeno.cli;

import com.install4j.api.context.UserCanceledException;
import com.zendeno.attach.jmx.ControllerSession;
import com.zendeno.attach.jmx.Credentials;
import com.zendeno.attach.jmx.CredentialsProvider;
import com.zendeno.attach.jmx.RemoteConnector;
import com.zendeno.attach.jmx.MBeanConnectionHolder;
import com.zendeno.attach.jmx.LocalConnector;
import com.zendeno.attach.JvmInfo;

import java.io.IOException;
import java.util.LinkedList;

import javax.management.MBeanServerConnection;
import javax.management.Notification;
import javax.management.NotificationListener;
import javax.management.ObjectInstance;
import javax.management.ObjectName;
import javax.management.OperationsException;

public class ControllerApplication extends JvmAttachTool implements CredentialsProvider, NotificationListener {
    /**
     * Read from the zendeno.maxWait system property. A missing or non-integer value gives 20.
     * This is the number of one-second polls while waiting for the MBean.
     */
    private static final int MAX_WAIT_SECONDS = Integer.getInteger("zendeno.maxWait", 20);
    /**
     * Set by waitForMBean as soon as a connector is obtained, so terminateConnection can close it
     * even when the MBean never appears; it stays null if cancellation happens before then, which
     * connect checks.
     */
    private MBeanConnectionHolder connection;
    /**
     * Set only by terminateConnection before closing, so the close notification that follows is
     * not reported as a lost connection.
     */
    private boolean shuttingDown;
    /**
     * Non-null only when a host:port argument was given; connect uses that to choose the remote
     * connector. An empty host part becomes localhost.
     */
    private String host;
    private int port;
    /**
     * Process ID from a single numeric argument, or null when no argument is given, in which case
     * selectJvm receives null.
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
        LinkedList list = super.parseArguments(args);
        // At most one argument is accepted; more than one prints usage.
        if(list.size() > 1) {
            this.printUsage();
            System.exit(1);
        } else if(list.size() == 1) {
            String parts = (String)list.get(0);

            try {
                // 58 is ':', so a colon selects host:port and anything else must parse as a pid.
                // Examples: "myhost:8849" gives host myhost and port 8849; ":8849" gives
                // localhost; "1234" gives pid 1234; "abc" fails parseInt and prints usage.
                if(parts.indexOf(58) > -1) {
                    String[] hostAndPort = parts.split(":");
                    // split drops trailing empty strings, so "myhost:" yields one element and
                    // "a:b:c" yields three; both print usage.
                    if(hostAndPort.length != 2) {
                        this.printUsage();
                        System.exit(1);
                    }

                    this.host = hostAndPort[0];
                    if(this.host.isEmpty()) {
                        this.host = "localhost";
                    }

                    this.port = Integer.parseInt(hostAndPort[1]);
                } else {
                    this.pid = Integer.valueOf(Integer.parseInt(parts));
                }
            } catch (NumberFormatException e) {
                this.printUsage();
                System.exit(1);
            }
        }

        return list;
    }

    @Override
    protected void connect() throws UserCanceledException {
        this.loadNativeLibs();

        try {
            ObjectInstance instance;
            if(this.host != null) {
                try {
                    // this is passed for all three parameters; the class implements both
                    // CredentialsProvider and NotificationListener.
                    instance = this.waitForMBean(new RemoteConnector(this.host, this.port, this, this, this));
                } catch (IOException e) {
                    this.console.println("No connection to an MBean server at " + this.host + ":" + this.port + " could be made");
                    this.console.println("If the remote computer is only reachable via an IP address, please add");
                    this.console.println("-Djava.rmi.server.hostname=[IP address] as a VM parameter to the remote VM");
                    instance = null;
                    this.exit();
                }
            } else {
                JvmInfo jvmInfo = this.selectJvm(com.zendeno.cli.JvmAttachTool.JvmFilter.PROFILED, this.pid);
                instance = this.waitForMBean(new LocalConnector(jvmInfo, this, this, this));
            }

            this.console.println("Connection established successfully.");
            this.console.println();
            // Runs the interactive session; the connection is terminated once it returns.
            ControllerSession.run(instance, this.connection.getConnection());
            this.terminateConnection();
        } catch (UserCanceledException e) {
            this.console.println();
            this.console.println("Canceled.");
            if(this.connection != null) {
                this.terminateConnection();
            } else {
                this.exit();
            }
        } catch (IOException e) {
            this.exitWithError(e);
        } catch (OperationsException e) {
            this.exitWithError(e);
        }

    }

    private ObjectInstance waitForMBean(MBeanConnectionHolder connectionHolder) throws IOException, OperationsException, UserCanceledException {
        this.connection = connectionHolder;
        MBeanServerConnection mbsc = connectionHolder.getConnection();
        ObjectName objectName = new ObjectName("com.zendeno.api.agent.mbean:type=RemoteController");
        // Polls isRegistered once per second up to MAX_WAIT_SECONDS times, printing a dot each
        // time; an interrupt only ends that pause early. With the default of 20 the wait lasts
        // about 20 seconds.
        if(!mbsc.isRegistered(objectName)) {
            this.console.println("ZendeNo MBean not found. Waiting for " + MAX_WAIT_SECONDS + " seconds.");
            int i = 0;

            while(!mbsc.isRegistered(objectName) && i < MAX_WAIT_SECONDS) {
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException ignored) {
                    ;
                }

                this.console.print(".");
                ++i;
            }

            this.console.println();
            if(!mbsc.isRegistered(objectName)) {
                this.console.println("ERROR: The ZendeNo MBean was not registered in the profiled JVM");
                this.console.println("Maybe the JVM has been started with the \"nowait\" option and has never been");
                this.console.println("connected to by a ZendeNo GUI");
                this.terminateConnection();
            }
        }

        return mbsc.getObjectInstance(objectName);
    }

    @Override
    public Credentials getCredentials() {
        // Prompts for user name and password on the console; a cancel at either prompt returns
        // null instead of credentials.
        this.console.println("The MBean server of the profiled JVM requires authorization.");

        try {
            String userName = this.console.askString("User name:", "");
            String password = this.console.askPassword("Password:", "");
            return new Credentials(userName, password);
        } catch (UserCanceledException e) {
            return null;
        }
    }

    @Override
    public void handleNotification(Notification n, Object handback) {
        String type = n.getType();
        // These two JMX connection notification types both end the tool; all other notification
        // types are ignored.
        if(type.equals("jmx.remote.connection.notifs.lost") || type.equals("jmx.remote.connection.closed")) {
            if(!this.shuttingDown) {
                this.console.println("ERROR: Connection to the profiled JVM was lost");
            }

            try {
                Thread.sleep(200L);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            this.exit();
        }

    }

    private void terminateConnection() {
        // Setting the flag before close keeps handleNotification from printing the lost-connection
        // error for this deliberate close.
        this.shuttingDown = true;
        this.connection.close();

        try {
            // Gives the close notification five seconds to reach handleNotification, which calls
            // exit; the error below is printed only if control is still here afterward.
            Thread.sleep(5000L);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        this.console.println("ERROR: The MBean server did not terminate properly.");
        this.exit();
    }

    public static void main(String[] args) throws UserCanceledException {
        launch(new ControllerApplication(), args);
    }

    @Override
    protected String getProgramName() {
        return "jpcontroller";
    }
}
