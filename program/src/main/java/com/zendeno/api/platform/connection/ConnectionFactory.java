package com.zendeno.api.platform.connection;

import com.zendeno.loader.NativeLibraryLoader;
import com.zendeno.core.comm.event.LoadInfoHandler;
import com.zendeno.core.comm.request.BooleanRequest;
import com.zendeno.core.session.Command;
import com.zendeno.core.session.connection.LocalConnection;
import com.zendeno.core.session.connection.RemoteConnection;
import com.zendeno.core.session.connection.SnapshotConnection;
import com.zendeno.core.session.parameters.LoadInfoResponse;
import com.zendeno.core.snapshot.LoadInfo;

import java.io.File;
import java.io.IOException;

/**
 *
 * This class provides static methods to create the various types of
 * connections.
 *
 */
public abstract class ConnectionFactory {
    /**
     * Property that points to the native library directory.
     */
    private static final String LIBRARY_PATH_PROPERTY = "zendeno.library.path";

    /**
     * Library loaded flag.
     */
    private static boolean libraryLoaded = false;

    /**
     * Local cached connection instance.
     */
    private static LocalConnection cachedLocalConnection;

    /**
     * Creates a local connection. Multiple calls will return
     * the same instance.
     */
    public static Connection getLocalConnection() throws IOException {
        // The first call creates the connection and later calls return that same instance; the
        // cached field is only assigned here.
        if (cachedLocalConnection == null) {
            cachedLocalConnection = new LocalConnection();
        }
        return cachedLocalConnection;
    }

    /**
     * Creates a connection to operate on a snapshot file.
     *
     * @param sessionFile the snapshot file to open
     * @param temporaryDirectory optional directory where temporary files for
     * internal use are put.
     */
    public static Connection createSnapshotConnection(File sessionFile, File temporaryDirectory) throws IOException {
        // The flag is set only after a load succeeds, so a failed load is tried again on the next
        // call.
        if (!libraryLoaded) {
            try {
                // The standard library path is tried first; zendeno.library.path is only a
                // fallback.
                NativeLibraryLoader.load(System.getProperty("java.library.path"));
            } catch (UnsatisfiedLinkError e) {
                String libraryPath = System.getProperty(LIBRARY_PATH_PROPERTY);

                // re-throw exception if property is not set
                if (libraryPath == null) {
                    // With no fallback property, the caller sees the original link error.
                    throw e;
                }

                // If this load also fails, its error propagates and libraryLoaded stays false.
                NativeLibraryLoader.load(libraryPath);
            }

            libraryLoaded = true;
        }
        return new SnapshotConnection(sessionFile, temporaryDirectory);
    }

    /**
     * Creates a connection to a remote JVM.
     *
     * @param host the name of the remote host
     * @param port the port to connect to
     * @param timeout connection timeout
     */
    public static Connection createRemoteConnection(String host, int port, int timeout) throws IOException {
        // This handler answers every load info request with a false response.
        RemoteConnection connection = new RemoteConnection(host, port, timeout, new LoadInfoHandler() {
            public LoadInfoResponse handleLoadInfo(LoadInfo loadInfo) {
                return new LoadInfoResponse(false);
            }
        });
        // Thread recording is switched off before the connection is handed out, as in the other
        // overload.
        connection.sendCommand(Command.SET_RECORD_THREAD, new BooleanRequest(false));
        return connection;
    }

    /**
     * Creates a connection to a remote JVM.
     *
     * @param host the name of the remote host
     * @param port the port to connect to
     * @param timeout connection timeout
     */
    public static Connection createRemoteConnection(String host, int port, int timeout, int configMinorVersion, File remoteJarLocation) throws IOException {
        RemoteConnection connection = new RemoteConnection(host, port, timeout, RemoteConnection.createHandler(configMinorVersion, remoteJarLocation));
        connection.sendCommand(Command.SET_RECORD_THREAD, new BooleanRequest(false));
        return connection;
    }

}
