package com.welneria.framework.util;

import com.zendeno.install.PathUtils;

import java.io.File;

/**
 * The platform this JVM runs on, named the ways the installation names its platform directories and native
 * libraries (the names are PathUtils'), and the environment for logs.
 */
public class SystemInfo {
    public static final String OS_NAME = PathUtils.OS_NAME;
    public static final String OS_ARCH = PathUtils.OS_ARCH;
    /**
     * Computed once at class load, from whether the platform is 64-bit.
     */
    public static final String PLATFORM_DIR_NAME = getPlatformDirName(PathUtils.is64BitPlatform());

    /** Indexed by the OS codes of PathUtils: the key of the OS family and the os.name it reports. */
    private static final String[] OS_KEYS = {"unknown", "windows", "linux", "solaris", "macos", "hpux", "aix", "freebsd"};
    /**
     * Volatile so that a value set or cleared on one thread is seen by the others; two threads may
     * both do the lookup.
     */
    private static volatile String tempDirName;
    /**
     * Parallel to OS_KEYS: the same index names the same OS.
     */
    private static final String[] OS_NAMES = {"unknown", "Windows", "Linux", "SunOS", "Mac OS X", "HP-UX", "AIX", "FreeBSD"};

    /** The platform checks under the names of the platform table: ARM hard or soft float, HP-UX Itanium. */
    public static class PlatformSpec extends PathUtils.PlatformInfo {
        public PlatformSpec(String osName, String osArch, String osVersion, String abi) {
            super(osName, osArch, osVersion, abi);
        }

        public boolean isMacOS() {
            return isMacOs();
        }

        public boolean isLinuxArmSoftFloat() {
            return isLinuxArmHf();
        }

        public boolean isLinuxArmHardFloat() {
            return isLinuxArm() && !isLinuxArmHf();
        }

        public boolean isHpUxIa64() {
            // Any HP-UX that is not PA-RISC counts as Itanium.
            return isHpUx() && !isHpUxParisc();
        }
    }

    /** The OS family, such as "linux". */
    public static String getArchName() {
        return PathUtils.osFamily();
    }

    public static String getPlatformDirName(boolean is64Bit) {
        return PathUtils.platformName(is64Bit);
    }

    public static String getLibraryFileName(String baseName) {
        return PathUtils.libraryFileName(baseName);
    }

    /** Base name of the installation's own native libraries, besides the agent library. */
    public static String getMainLibraryName() {
        return "zendeno";
    }

    /** The build module that holds the native libraries of this platform when running from class directories. */
    public static String getModuleName() {
        return PLATFORM_DIR_NAME;
    }

    /** The temp directory of the platform, looked up once (on Windows a native call) until clearCaches. */
    public static String getTempDirName() {
        // Read into a local once, so a concurrent clearCaches cannot make this return null.
        String dir = tempDirName;
        if (dir == null) {
            dir = PathUtils.getTempDirectory();
            tempDirName = dir;
        }
        return dir;
    }

    /** Forgets what was looked up once, so the next call looks again (before a new analysis, say). */
    public static void clearCaches() {
        tempDirName = null;
    }

    public static void setNativeLibraryDir(File dir) {
        NativeLibraries.setDirectory(dir);
    }

    public static String getOsKey(int osCode) {
        // osCode must index OS_KEYS, 0 to 7; any other value throws.
        return OS_KEYS[osCode];
    }

    public static String getOsVariant(int osCode) {
        // Every OS other than Windows counts as unix.
        return osCode == PathUtils.WINDOWS_OS ? "windows" : "unix";
    }

    public static String[] getOsAliases(int osCode) {
        // The key first, then the name as os.name reports it, such as "macos" and "Mac OS X".
        return new String[] {OS_KEYS[osCode], OS_NAMES[osCode]};
    }

    public static void logEnvironment() {
        System.err.println("OS: " + OS_NAME + " " + System.getProperty("os.version") + " " + OS_ARCH + " (" + PLATFORM_DIR_NAME + ")");
        System.err.println("Java: " + System.getProperty("java.version") + " " + System.getProperty("java.vendor") + " in " + System.getProperty("java.home"));
        // maxMemory is in bytes and is shown in whole megabytes, rounded down.
        System.err.println("Maximum heap: " + Runtime.getRuntime().maxMemory() / (1024 * 1024) + " MB");
    }
}
