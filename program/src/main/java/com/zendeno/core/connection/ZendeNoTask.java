package com.zendeno.core.connection;

import com.zendeno.core.analysis.AbstractHeapAnalyzer;
import com.zendeno.core.analysis.AnalysisOptions;
import com.zendeno.core.analysis.heap.HeapAnalyzerFactory;
import com.zendeno.core.deobfuscation.DeobfuscationMode;
import com.zendeno.core.snapshot.SnapshotLoader;
import com.zendeno.agent.util.TempDirectories;
import com.zendeno.attach.JvmProcess;
import com.zendeno.install.PathUtils;

import java.io.BufferedInputStream;
import java.io.DataInput;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.GZIPInputStream;

/**
 * Loads a snapshot file of ZendeNo: the agent library, in a JVM of its own that the task starts,
 * reads the file's recorded data and serves it on the connection's port, where it waits at the
 * JVM's start until the session has ended. The connection then asks for the load data; the heap
 * dump that the snapshot holds is analyzed here ({@link #perform}).
 * <p>
 * The recorded data that the agent saves begins with {@link #MAGIC} and its format version.
 */
public class ZendeNoTask extends AgentTask {
    public static final int MAGIC = 0xCAFED00D;
    /**
     * The newest format of the recorded data that this version reads.
     */
    public static final int SNAPSHOT_VERSION = 41;

    private final int port;
    private final File javaExe;
    private final String rootDir;
    private final AnalysisOptions analysisOptions;

    /**
     * @param port the port that the agent serves the snapshot on
     * @param loadIndex what is loaded, the {@code SessionFactory} flags; {@code LOAD_HEAP_DUMP} loads the heap dump
     * @param javaExe the java executable that runs the agent
     * @param rootDir the installation directory, which holds the agent library under bin
     * @param agentSettings the options of the heap dump analysis that the user picked, or null
     * @param analysisOptions the connection's options of the heap dump analysis, used without the
     *                        user's
     */
    public ZendeNoTask(File file, ZendeNoConnection connection, int port, int loadIndex, AnalysisOptions agentSettings,
                       File javaExe, String rootDir, AnalysisOptions analysisOptions, boolean debug,
                       DeobfuscationMode protection, File mappingFile, Runnable onComplete) {
        super(file, connection, loadIndex, agentSettings, debug, protection, mappingFile, onComplete);
        this.port = port;
        this.javaExe = javaExe;
        this.rootDir = rootDir;
        this.analysisOptions = analysisOptions;
    }

    /**
     * Whether the file holds recorded data of ZendeNo (possibly gzip-compressed) in a format that
     * this version reads.
     */
    public static boolean isValidFile(File file) {
        // A missing file, an empty one or one cut off in the header throws an IOException and so
        // gives false. The stream is closed in every case.
        try (InputStream in = open(file)) {
            readHeader(new DataInputStream(in), SNAPSHOT_VERSION);
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Reads the header of the recorded data.
     * @param format the newest format version that is accepted
     * @return the format version of the data
     * @throws IOException if the data is no recorded data of ZendeNo or of a newer format
     */
    public static int readHeader(DataInput is, int format) throws IOException {
        // DataInput reads both ints big-endian, so the writer must put the magic and the version
        // in that byte order.
        if (is.readInt() != MAGIC) {
            throw new IOException("not a ZendeNo snapshot");
        }
        int version = is.readInt();
        // Versions 1 to format are accepted; 0, negatives and newer formats are refused. With
        // format 41, version 40 passes and 42 fails.
        if (version <= 0 || version > format) {
            throw new IOException("unsupported snapshot version " + version);
        }
        return version;
    }

    private static InputStream open(File file) throws IOException {
        InputStream in = new BufferedInputStream(new FileInputStream(file));
        // Mark and reset let the two probe bytes be read again by the stream that is returned, so
        // the header starts at byte 0 either way.
        in.mark(2);
        int first = in.read();
        int second = in.read();
        in.reset();
        // gzip stores its magic low byte first, so the first byte is compared with the low byte. A
        // file under two bytes reads -1 and is taken as plain.
        if (first == (GZIPInputStream.GZIP_MAGIC & 0xff) && second == (GZIPInputStream.GZIP_MAGIC >> 8)) {
            return new GZIPInputStream(in);
        }
        return in;
    }

    @Override
    public void run() {
        try {
            if (!isValidFile(file)) {
                connection.loadFinished(file + " is no snapshot that this version of ZendeNo can open", null, false);
            } else {
                startAgent();
                // Success is reported as soon as the process has started; the process is not
                // waited for. A null message means success.
                connection.loadFinished(null, null, false);
            }
        } catch (IOException e) {
            connection.loadFinished("The snapshot could not be loaded", e, false);
        }
        onComplete.run();
    }

    /**
     * Starts the JVM whose agent serves the snapshot; it waits at the start until the session has
     * ended, and then only prints its version.
     */
    private void startAgent() throws IOException {
        // The library is at rootDir/bin/<platform name for this bitness>/<native agent file name>.
        File library = new File(new File(new File(rootDir, "bin"), PathUtils.platformName(PathUtils.is64BitPlatform())),
            JvmProcess.getNativeAgentFileName());
        List<String> command = new ArrayList<String>();
        command.add(javaExe.getPath());
        // With port 8849 this gives =port=8849,offline,load=<absolute snapshot path>, with
        // ",debug" appended only in debug mode.
        command.add("-agentpath:" + library.getAbsolutePath() + "=port=" + port + ",offline,load="
            + file.getAbsolutePath() + (debug ? ",debug" : ""));
        command.add("-version");
        ProcessBuilder builder = new ProcessBuilder(command);
        // stderr is merged into stdout, which is shown only in debug mode and otherwise discarded.
        builder.redirectErrorStream(true);
        builder.redirectOutput(debug ? ProcessBuilder.Redirect.INHERIT : ProcessBuilder.Redirect.DISCARD);
        builder.start();
    }

    /**
     * Analyzes the heap dump of the loaded snapshot, if it holds one and it is to be loaded;
     * otherwise the session has no heap dump analysis.
     */
    @Override
    public void perform(SnapshotLoader snapshotLoader) throws IOException {
        File dumpFile = snapshotLoader.getDumpFile();
        // No dump in the snapshot, so the session gets no heap analysis.
        if (dumpFile == null) {
            setHeapAnalyzer(null);
            return;
        }
        // An offset above 0 means the dump lies inside the snapshot file and is copied out first.
        // At offset 0 the dump file is analyzed as it is.
        if (snapshotLoader.getDumpOffset() > 0) {
            dumpFile = extract(dumpFile, snapshotLoader.getDumpOffset(), snapshotLoader.getDumpLength());
        }
        AbstractHeapAnalyzer analyzer;
        try {
            analyzer = HeapAnalyzerFactory.create(dumpFile, connection, getOptions(), createStore());
        } catch (IOException | RuntimeException e) {
            setHeapAnalyzer(null);
            throw e;
        }
        setHeapAnalyzer(analyzer);
    }

    /**
     * The options that the user picked when the snapshot was opened, else those of the connection.
     */
    private AnalysisOptions getOptions() {
        return getAgentSettings() != null ? getAgentSettings() : analysisOptions;
    }

    /**
     * Copies the heap dump that lies within the snapshot file, from the offset to the end offset, to
     * a file of its own.
     */
    private static File extract(File file, long offset, long end) throws IOException {
        // The copy is deleted only when this JVM exits.
        File target = File.createTempFile("jps", ".hprof", TempDirectories.getTempDirectory());
        target.deleteOnExit();
        try (RandomAccessFile in = new RandomAccessFile(file, "r"); OutputStream out = new FileOutputStream(target)) {
            in.seek(offset);
            byte[] buffer = new byte[65536];
            for (long left = end - offset; left > 0; ) {
                // read may return fewer bytes than asked, so only count bytes are written. At end
                // of file the loop stops with a shorter copy instead of failing.
                int count = in.read(buffer, 0, (int) Math.min(buffer.length, left));
                if (count < 0) {
                    break;
                }
                out.write(buffer, 0, count);
                left -= count;
            }
        }
        return target;
    }
}
