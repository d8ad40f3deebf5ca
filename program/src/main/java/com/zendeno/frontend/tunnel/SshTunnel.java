/*
 * Builds a chain of SSH connections (hops) from settings and exposes the final destination as a
 * port number on an in-process pipe server. The first hop connects with the caller's socket
 * factory. Each later hop is reached through a forward opened on the previous hop's client,
 * connecting over the pipe socket factory to that forward's pipe port, and a last forward leads to
 * the destination. getLocalPort opens lazily and caches the port. close disconnects clients from
 * last to first and resets the prompt counters and the cached port.
 */
package com.zendeno.frontend.tunnel;

import com.zendeno.frontend.tunnel.pipe.PipeServerSocketFactory;
import com.zendeno.frontend.tunnel.pipe.PipeSocketFactory;
import com.zendeno.settings.ssh.AuthenticationType;
import com.zendeno.settings.ssh.SshHostSettings;
import com.zendeno.settings.ssh.SshTunnelSettings;
import com.zendeno.settings.ssh.TunnelMode;

import java.awt.BorderLayout;
import java.awt.GraphicsEnvironment;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.SocketFactory;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.SwingUtilities;

import net.schmizz.sshj.SSHClient;
import net.schmizz.sshj.connection.channel.direct.LocalPortForwarder;
import net.schmizz.sshj.transport.verification.PromiscuousVerifier;
import net.schmizz.sshj.userauth.keyprovider.KeyFormat;
import net.schmizz.sshj.userauth.keyprovider.KeyProviderUtil;
import net.schmizz.sshj.userauth.keyprovider.OpenSSHKeyFile;
import net.schmizz.sshj.userauth.password.PasswordFinder;
import net.schmizz.sshj.userauth.password.Resource;

public class SshTunnel implements Closeable {

    /**
     * Textual loopback address; pipe connections use it as the host, though only the port number
     * selects the pipe server.
     */
    public static final String LOOPBACK_HOST = InetAddress.getLoopbackAddress().getHostAddress();
    /**
     * Shared by every hop after the first, which reaches its SSH server through a pipe forward on
     * the previous hop.
     */
    public static final PipeSocketFactory pipeSocketFactory = new PipeSocketFactory();
    /** The factory and the address through which a connection reaches the tunnel's local end. */
    public static final SocketFactory SOCKET_FACTORY = pipeSocketFactory;
    public static final String TUNNEL_ADDRESS = LOOPBACK_HOST;

    /**
     * Each openTunnel call takes a fresh pipe server, numbered by the factory's static registry.
     */
    private final static PipeServerSocketFactory pipeServerFactory = new PipeServerSocketFactory();

    private static Logger LOGGER = Logger.getLogger(SSHClient.class.getPackage().getName());


    /**
     * Returns the password or passphrase, or null to give up; repeat is true after the first
     * prompt of the same kind since the tunnel was last closed.
     */
    public interface CredentialProvider {
        String provide(String hostName, String userName, boolean isPublicKey, boolean repeat);
    }

    /**
     * What a session's tunnel tells its window: the errors of opening it. The password or key
     * passphrase of a hop is asked for in a dialog unless the listener answers it.
     */
    public interface Listener extends CredentialProvider {
        void onError(String message);

        @Override
        default String provide(String hostName, String userName, boolean isPublicKey, boolean repeat) {
            return askCredential(hostName, userName, isPublicKey, repeat);
        }
    }

    public static class Hop {
        private String host;
        private final int port;
        private String user;
        private final boolean usesPublicKey;
        private final String keyFilePath;

        private SSHClient client;

        public Hop(String host, int port, String user, boolean usesPublicKey, String keyFilePath) {
            this.host = host;
            this.port = port;
            this.user = user;
            this.usesPublicKey = usesPublicKey;
            this.keyFilePath = keyFilePath;
        }
    }

    private final List<Hop> hops = new ArrayList<>();
    private final String destHost;
    private final int destPort;
    private final SocketFactory socketFactory;
    private final CredentialProvider credentials;
    private final boolean verifyHostKeys;
    private final String knownHostsPath;
    /**
     * Counted across all hops, so only the very first password prompt and the very first
     * passphrase prompt pass repeat as false.
     */
    private int passwordPrompts = 0;
    private int passphrasePrompts = 0;
    private Listener listener;
    /**
     * -1 means no tunnel is open.
     */
    private int localPort = -1;

    static {
        // The level comes from the zendeno.sshLogLevel system property, default OFF; Level.parse
        // throws IllegalArgumentException for a name it does not know, and here that would happen
        // during class initialization.
        LOGGER.setLevel(Level.parse(System.getProperty("zendeno.sshLogLevel", "OFF")));
    }

    public SshTunnel(SshTunnelSettings settings, SocketFactory socketFactory, CredentialProvider credentialProvider) {
        this.destHost = settings.getHostName();
        this.destPort = settings.getPort();
        this.socketFactory = socketFactory;
        verifyHostKeys = settings.isVerifyHosts();
        knownHostsPath = settings.getKnownHosts();
        // DIRECT mode uses only the first entry; any other mode chains every entry in order.
        if (settings.getTunnelMode() == TunnelMode.DIRECT && settings.getEntries().size() > 0) {
            addHop(settings.getEntries().get(0));
        } else {
            for (SshHostSettings entry : settings.getEntries()) {
                addHop(entry);
            }
        }

        this.credentials = credentialProvider;
    }

    public SshTunnel(SshTunnelSettings settings, SocketFactory socketFactory, Listener listener) {
        // The cast picks the CredentialProvider constructor instead of this one; the listener is
        // also kept to receive errors.
        this(settings, socketFactory, (CredentialProvider) listener);
        this.listener = listener;
    }

    private void addHop(SshHostSettings entry) {
        hops.add(new Hop(entry.getHostName(), entry.getPort(), entry.getUserName(),
                entry.getAuthentication() == AuthenticationType.PRIVATE_KEY,
                entry.getKeyFile()));
    }

    public int getDestPort() {
        return destPort;
    }

    /** The agent's port on the remote side. */
    public int getRemotePort() {
        return getDestPort();
    }

    /**
     * The local port of the tunnel, opened on the first call; a failure to open it goes to the
     * listener and is thrown.
     */
    public synchronized int getLocalPort() throws IOException {
        // Synchronized so concurrent calls here open at most one tunnel; a failure leaves
        // localPort at -1, so the next call tries again.
        if (localPort < 0) {
            try {
                localPort = open();
            } catch (IOException | RuntimeException e) {
                if (listener != null) {
                    listener.onError(e.getMessage() != null ? e.getMessage() : e.toString());
                }
                throw e;
            }
        }
        return localPort;
    }

    /**
     * Shows a modal password dialog and returns the typed text, or null when headless or
     * cancelled. For example repeat true, isPublicKey false, user admin, host gw gives
     * "Authentication failed. Password for admin@gw:".
     */
    private static String askCredential(String hostName, String userName, boolean isPublicKey, boolean repeat) {
        if (GraphicsEnvironment.isHeadless()) {
            return null;
        }
        String prompt = (repeat ? "Authentication failed. " : "")
                + (isPublicKey ? "Passphrase for the key of " : "Password for ") + userName + "@" + hostName + ":";
        // A one-element array lets the lambda hand back its result; it stays null on cancel.
        String[] answer = new String[1];
        Runnable ask = () -> {
            JPasswordField field = new JPasswordField(20);
            JPanel panel = new JPanel(new BorderLayout(0, 5));
            panel.add(new JLabel(prompt), BorderLayout.NORTH);
            panel.add(field, BorderLayout.CENTER);
            if (JOptionPane.showConfirmDialog(null, panel, "SSH Authentication", JOptionPane.OK_CANCEL_OPTION,
                    JOptionPane.QUESTION_MESSAGE) == JOptionPane.OK_OPTION) {
                answer[0] = new String(field.getPassword());
            }
        };
        // invokeAndWait cannot be called from the event dispatch thread, so the dialog runs
        // directly there.
        if (SwingUtilities.isEventDispatchThread()) {
            ask.run();
        } else {
            try {
                SwingUtilities.invokeAndWait(ask);
            } catch (InterruptedException e) {
                // Restores the interrupt flag; the method then returns null.
                Thread.currentThread().interrupt();
            } catch (InvocationTargetException e) {
                LOGGER.log(Level.WARNING, "credential dialog", e.getCause());
            }
        }
        return answer[0];
    }

    /**
     * open tunnels and connections
     *
     * @return real port to forward to
     * @throws IOException opening
     */
    public int open() throws IOException {
        // Each forward is a task that blocks in accept; on this single thread they run one after
        // another, which works because each task returns once it has served its one connection.
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            SSHClient client = connectFirstHop();
            for (int i = 1; i < hops.size(); i++) {
                Hop hop = hops.get(i);
                ServerSocket serverSocket = openTunnel(executor, hop.host, hop.port, client);
                // The pipe socket factory finds the forward just opened by this port.
                client = connectHop(LOOPBACK_HOST, serverSocket.getLocalPort(), hop, pipeSocketFactory);
                hop.client = client;
            }
            // Last forward, on the last hop's client; its pipe port is what callers connect to.
            final ServerSocket server = openTunnel(executor, destHost, destPort, client);
            // Stops new submissions but lets the queued destination forward still run.
            executor.shutdown();
            return server.getLocalPort();
        } catch (IOException | RuntimeException e) {
            try {
                // Disconnects whatever hops already connected; a failure in close is only printed,
                // so the original exception is the one thrown.
                close();
            } catch (Throwable ignore) {
                ignore.printStackTrace();
            }
            throw e;
        }
    }

    private SSHClient connectFirstHop() throws IOException {
        Hop hop = hops.get(0);
        LOGGER.info("making initial connection to " + hop.host);
        SSHClient client = connectHop(hop.host, hop.port, hop, socketFactory);
        hop.client = client;
        return client;
    }

    private ServerSocket openTunnel(ExecutorService executor, String host, int port, final SSHClient client) throws IOException {
        LOGGER.info("creating tunnel to " + host);
        ServerSocket tunneledSocket = pipeServerFactory.createServerSocket();
        InetSocketAddress destination = new InetSocketAddress(host, port);

        // Local side is loopback and the pipe port; remote side is the host and port the hop's
        // client should reach.
        LocalPortForwarder.Parameters params =
                new LocalPortForwarder.Parameters(LOOPBACK_HOST, tunneledSocket.getLocalPort(),
                        destination.getHostName(), destination.getPort());

        final PortForwarder forwarder = new PortForwarder(client.getConnection(), params, tunneledSocket);
        executor.submit(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                try {
                    forwarder.acceptAndForward();
                } catch (Exception e) {
                    LOGGER.log(Level.WARNING, "port forward to " + host + " failed", e);
                    throw e;
                } finally {
                    // Closing unregisters the pipe port, so each forward accepts exactly one
                    // connection, whether forwarding worked or not.
                    tunneledSocket.close();
                }
                return null;
            }
        });
        LOGGER.info("adding port forward from local port " + tunneledSocket.getLocalPort() + " to " + destination.toString());
        return tunneledSocket;
    }

    private SSHClient connectHop(String host, int port, final Hop hop, SocketFactory factory) throws IOException {
        SSHClient client = new SSHClient();
        client.setSocketFactory(factory);
        // Without verification any host key is accepted; with it, an empty path loads the default
        // known hosts and otherwise the named file.
        if (!verifyHostKeys) {
            client.addHostKeyVerifier(new PromiscuousVerifier());
        } else {
            if (knownHostsPath.isEmpty()) {
                client.loadKnownHosts();
            } else {
                client.loadKnownHosts(new File(knownHostsPath));
            }
        }

        client.connect(host, port);
        // Stored before authentication so close can still disconnect this client if authentication
        // throws.
        hop.client = client;

        if (hop.usesPublicKey) {
            if (hop.keyFilePath.isEmpty()) {
                client.authPublickey(hop.user);
            } else {
                // Only OpenSSH-format keys get a passphrase finder backed by the credential
                // provider; other formats are loaded by path with none.
                if (KeyProviderUtil.detectKeyFileFormat(new File(hop.keyFilePath)) == KeyFormat.OpenSSH) {
                    OpenSSHKeyFile keyfile = new OpenSSHKeyFile();
                    keyfile.init(new File(hop.keyFilePath), new PromptPasswordFinder() {
                        @Override
                        protected String promptPassword() {
                            // Post-increment: the first prompt sees 0 and passes repeat false,
                            // leaving 1, so every later one passes true.
                            return credentials.provide(hop.host, hop.user, true, passphrasePrompts++ > 0);
                        }
                    });
                    client.authPublickey(hop.user, keyfile);
                } else {
                    client.authPublickey(hop.user, hop.keyFilePath);
                }
            }
        } else {
            client.authPassword(hop.user, new PromptPasswordFinder() {
                @Override
                protected String promptPassword() {
                    return credentials.provide(hop.host, hop.user, false, passwordPrompts++ > 0);
                }
            });
        }
        return client;
    }

    @Override
    public synchronized void close() {
        // Runs from last hop to first, since each later hop travels through an earlier hop's
        // forward.
        for (int i = hops.size() - 1; i >= 0; i--) {
            Hop hop = hops.get(i);
            LOGGER.info("closing " + i + ", " + hop.client);
            if (hop.client != null) {
                try {
                    hop.client.disconnect();
                } catch (Throwable ignore) {
                    ignore.printStackTrace();
                }
                hop.client = null;
            }
        }
        passwordPrompts = 0;
        passphrasePrompts = 0;
        localPort = -1;
        LOGGER.info("done");
    }

    /**
     * A null answer turns off retries, so cancelling a prompt stops further attempts instead of
     * asking again.
     */
    private static abstract class PromptPasswordFinder implements PasswordFinder {
        private boolean retryAllowed = true;

        @Override
        public char[] reqPassword(Resource<?> resource) {
            final String promptResult = promptPassword();
            if (promptResult == null) {
                retryAllowed = false;
                return null;
            } else {
                return promptResult.toCharArray();
            }
        }

        @Override
        public boolean shouldRetry(Resource<?> resource) {
            return retryAllowed;
        }

        protected abstract String promptPassword();
    }
}
