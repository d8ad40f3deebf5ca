package com.zendeno.install;

import com.zendeno.attach.JvmProcess;
import com.zendeno.config.registry.ProfilingInterface;
import com.zendeno.config.registry.VmRegistry;
import com.zendeno.loader.Platform;

import java.io.File;

/**
 * Where the profiling agent lies in an installation of a platform: the agent library of a
 * profiling interface below this installation's native directory ({@link #getInstance}), and for
 * a remote platform that the integration wizard prepares an agent for, its names, its usual
 * installation directory and the archive format its users unpack.
 */
public class AppConfig {
    /**
     * Built once when the class loads, for the detected platform.
     */
    private static final AppConfig INSTANCE = new AppConfig(Platform.detectCurrent());

    private final Platform platform;

    public AppConfig(Platform platform) {
        this.platform = platform;
    }

    /**
     * The config of the platform this program runs on.
     */
    public static AppConfig getInstance() {
        return INSTANCE;
    }

    /**
     * This installation's agent library for the interface, relative to the native directory: in
     * the interface's folder ("" for the native directory itself; an id the registry doesn't know is taken as that).
     */
    public String getAgentFileName(String interfaceId) {
        // An unknown id gives a null interface, handled as the empty folder.
        ProfilingInterface profilingInterface = VmRegistry.getInstance().lookupInterface(interfaceId);
        String folder = profilingInterface == null ? "" : profilingInterface.getFolderName();
        String fileName = JvmProcess.getNativeAgentFileName();
        // Joined with this host's File.separator. Example: folder f gives "f/" plus the file name
        // on Unix and "f\" plus it on Windows.
        return folder.isEmpty() ? fileName : folder + File.separator + fileName;
    }

    /**
     * The native directory name of the platform with that id ({@link Platform#getPlatformId}), its
     * 64-bit one.
     */
    public String getBinaryName(String platformId) {
        // Always the 64-bit directory name, whatever this host is.
        return Platform.valueOf(platformId).getPlatformDirName(true);
    }

    public String getDisplayName() {
        return platform.getDescription();
    }

    /**
     * The operating system's name, e.g. "Linux".
     */
    public String getPlatformName() {
        // Takes the second alias, so the platform must list at least two, or the array index
        // throws.
        return platform.getOsAliases()[1];
    }

    /**
     * The installation directory where the platform's installer puts it (on macOS the application
     * bundle's content directory).
     */
    public String getExamplePath() {
        String dir = platform.getDefaultInstallDir();
        String bundlePath = platform.getAppBundlePath();
        // Always joined with "/", whatever this host uses, since the path describes the target
        // platform.
        return bundlePath.isEmpty() ? dir : dir + "/" + bundlePath;
    }

    /**
     * What the wizard proposes as the remote installation directory: the example path.
     */
    public String getInstallDirHint() {
        return getExamplePath();
    }

    /**
     * Windows users unpack zip archives, the others tar.gz.
     */
    public boolean isZipPreferred() {
        return platform.isWindows();
    }
}
