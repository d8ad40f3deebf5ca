package com.zendeno.frontend.tunnel;

import com.zendeno.frontend.tunnel.pipe.PipeServerSocketFactory;
import com.zendeno.frontend.tunnel.pipe.PipeSocketFactory;
import com.zendeno.settings.ssh.AuthenticationType;
import com.zendeno.settings.ssh.SshHostSettings;
import com.zendeno.settings.ssh.SshTunnelSettings;
import com.zendeno.settings.ssh.TunnelMode;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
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

import net.schmizz.sshj.SSHClient;
import net.schmizz.sshj.connection.channel.direct.LocalPortForwarder;
import net.schmizz.sshj.transport.verification.PromiscuousVerifier;
import net.schmizz.sshj.userauth.keyprovider.KeyFormat;
import net.schmizz.sshj.userauth.keyprovider.KeyProviderUtil;
import net.schmizz.sshj.userauth.keyprovider.OpenSSHKeyFile;
import net.schmizz.sshj.userauth.password.PasswordFinder;
import net.schmizz.sshj.userauth.password.Resource;

public class SshTunnel implements Closeable {

    public static final String LOOPBACK_HOST = InetAddress.getLoopbackAddress().getHostAddress();
    public static final PipeSocketFactory pipeSocketFactory = new PipeSocketFactory();

    private final static PipeServerSocketFactory pipeServerFactory = new PipeServerSocketFactory();

    private static Logger LOGGER = Logger.getLogger(SSHClient.class.getPackage().getName());


    public interface CredentialProvider {
        String provide(String hostName, String userName, boolean isPublicKey, boolean repeat);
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
    private int passwordPrompts = 0;
    private int passphrasePrompts = 0;

    static {
        LOGGER.setLevel(Level.parse(System.getProperty("zendeno.sshLogLevel", "OFF")));
    }

    public SshTunnel(SshTunnelSettings settings, SocketFactory socketFactory, CredentialProvider credentialProvider) {
        this.destHost = settings.getHostName();
        this.destPort = settings.getPort();
        this.socketFactory = socketFactory;
        verifyHostKeys = settings.isVerifyHosts();
        knownHostsPath = settings.getKnownHosts();
        if (settings.getTunnelMode() == TunnelMode.DIRECT && settings.getEntries().size() > 0) {
            addHop(settings.getEntries().get(0));
        } else {
            for (SshHostSettings entry : settings.getEntries()) {
                addHop(entry);
            }
        }

        this.credentials = credentialProvider;
    }

    private void addHop(SshHostSettings entry) {
        hops.add(new Hop(entry.getHostName(), entry.getPort(), entry.getUserName(),
                entry.getAuthentication() == AuthenticationType.PRIVATE_KEY,
                entry.getKeyFile()));
    }

    public int getDestPort() {
        return destPort;
    }

    /**
     * open tunnels and connections
     *
     * @return real port to forward to
     * @throws IOException opening
     */
    public int open() throws IOException {
        final ExecutorService executor = Executors.newSingleThreadExecutor();
        try {
            SSHClient client = connectFirstHop();
            for (int i = 1; i < hops.size(); i++) {
                Hop hop = hops.get(i);
                ServerSocket serverSocket = openTunnel(executor, hop.host, hop.port, client);
                client = connectHop(LOOPBACK_HOST, serverSocket.getLocalPort(), hop, pipeSocketFactory);
                hop.client = client;
            }
            final ServerSocket server = openTunnel(executor, destHost, destPort, client);
            executor.shutdown();
            return server.getLocalPort();
        } catch (IOException | RuntimeException e) {
            try {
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

        LocalPortForwarder.Parameters params =
                new LocalPortForwarder.Parameters(LOOPBACK_HOST, tunneledSocket.getLocalPort(),
                        destination.getHostName(), destination.getPort());

        final PortForwarder forwarder = new PortForwarder(client.getConnection(), params, tunneledSocket);
        executor.submit(new Callable<Object>() {
            @Override
            public Object call() throws Exception {
                forwarder.acceptAndForward();
                tunneledSocket.close();
                return null;
            }
        });
        LOGGER.info("adding port forward from local port " + tunneledSocket.getLocalPort() + " to " + destination.toString());
        return tunneledSocket;
    }

    private SSHClient connectHop(String host, int port, final Hop hop, SocketFactory factory) throws IOException {
        SSHClient client = new SSHClient();
        client.setSocketFactory(factory);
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

        if (hop.usesPublicKey) {
            if (hop.keyFilePath.isEmpty()) {
                client.authPublickey(hop.user);
            } else {
                if (KeyProviderUtil.detectKeyFileFormat(new File(hop.keyFilePath)) == KeyFormat.OpenSSH) {
                    OpenSSHKeyFile keyfile = new OpenSSHKeyFile();
                    keyfile.init(new File(hop.keyFilePath), new PromptPasswordFinder() {
                        @Override
                        protected String promptPassword() {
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
        LOGGER.info("done");
    }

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
