/*
 * Builds ProfilerSession instances. openSession reads the file header through FileFormat.detect
 * and picks the connection class for that format, and createLocalSession needs only a listener.
 * Both connect overloads end in an SshConnection; the short one supplies the default socket
 * factory and a null SSH configuration. The flag constants are single bits that combine with OR.
 */
package com.zendeno.core.session;

import com.zendeno.core.analysis.AnalysisOptions;
import com.zendeno.core.deobfuscation.DeobfuscationMode;
import com.zendeno.core.comm.event.LoadInfoHandler;
import com.zendeno.core.comm.event.ConnectionListener;
import com.zendeno.core.connection.HprofSession;
import com.zendeno.core.connection.ZendeNoConnection;
import com.zendeno.core.connection.OfflineConnection;
import com.zendeno.core.connection.PhdConnection;
import com.zendeno.core.connection.SshConnection;

import java.io.File;

import javax.net.SocketFactory;

/**
 * Creates profiler sessions.
 */
public abstract class SessionFactory {

    public static final int FLAG_1 = 1;
    public static final int FLAG_2 = 2;
    public static final int LOAD_HEAP_DUMP = 4;
    public static final int FLAG_8 = 8;
    public static final int FLAG_16 = 16;
    /**
     * Each constant is a distinct bit, so ALL_FLAGS is 1 + 2 + 4 + 8 + 16 = 31.
     */
    public static final int ALL_FLAGS = FLAG_1 | FLAG_2 | LOAD_HEAP_DUMP | FLAG_8 | FLAG_16;

    /**
     * Opens a session for a snapshot file.
     *
     * @return {@code null} for an unknown format, otherwise a session of the matching type.
     */
    public static ProfilerSession openSession(ConnectionListener listener, boolean liveSnapshotFile, File frozenFile,
                                              int loadIndex, AnalysisOptions agentSettings, SessionHandler sessionHandler,
                                              File javaExe, String rootDir, boolean debug,
                                              DeobfuscationMode protection, File mappingFile) {
        // detect returns null when the file has 20 bytes or fewer, when reading fails, and when
        // the header is unrecognised. All three cases therefore yield a null session here.
        FileFormat fileFormat = FileFormat.detect(frozenFile);
        if (fileFormat == null) {
            return null;
        }

        // Only the ZendeNo format receives loadIndex. The HPROF and PHD sessions are
        // built without it.
        return switch (fileFormat) {
            // This is the only branch that passes loadIndex on; the other two constructors take
            // the same arguments minus that one.
            case ZENDENO -> new ZendeNoConnection(listener, liveSnapshotFile, frozenFile, loadIndex, agentSettings, sessionHandler, javaExe, rootDir, debug, protection, mappingFile);
            case HPROF -> new HprofSession(listener, liveSnapshotFile, frozenFile, agentSettings, sessionHandler, javaExe, rootDir, debug, protection, mappingFile);
            case PHD -> new PhdConnection(listener, liveSnapshotFile, frozenFile, agentSettings, sessionHandler, javaExe, rootDir, debug, protection, mappingFile);
            // Returns null for any FileFormat constant that has no case above.
            default -> null;
        };
    }

    public static ProfilerSession createLocalSession(ConnectionListener listener) {
        return new OfflineConnection(listener);
    }

    /**
     * Connects using the default socket factory.
     */
    public static ProfilerSession connect(String hostname, int port, int localPort, LoadInfoHandler task,
                                          ConnectionListener listener, boolean direction) {
        // Passes null as sshConfig, so this overload builds the SshConnection without a tunnel
        // configuration.
        return connect(hostname, port, localPort, task, listener, direction, SocketFactory.getDefault(), null);
    }

    public static ProfilerSession connect(String hostname, int port, int localPort, LoadInfoHandler task,
                                          ConnectionListener listener, boolean direction,
                                          SocketFactory socketFactory, SshConfig sshConfig) {
        return new SshConnection(hostname, port, localPort, task, listener, direction, socketFactory, sshConfig);
    }

}
