/*
 * Detects the running operating system and CPU architecture from the os.name, os.arch, os.version
 * and sun.arch.abi system properties and derives platform-specific names from them: platform
 * directory names such as linux-x64, native library file names, library path environment
 * variables, executable and script names, and a temporary directory. The properties are read once
 * into the PLATFORM object, and the private static helpers forward to its predicates. The static
 * block then uses those helpers to set osType, one of the OS_* codes, which the library-path,
 * script and comment-prefix lookups read. Several other lookups test Windows and macOS through the
 * install4j Util class instead. addToLibraryPath changes java.library.path for the running JVM.
 */
package com.zendeno.loader;

import com.install4j.api.Util;
import com.install4j.api.windows.WinFileSystem;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.regex.Pattern;

public class Platform2 {
    /**
     * Codes stored in osType and accepted by getLibraryPathVariable, getScriptExtensionsFor and
     * getCommentPrefixFor.
     */
    public static final int OS_UNKNOWN = 0;
    public static final int OS_WINDOWS = 1;
    public static final int OS_LINUX = 2;
    public static final int OS_SOLARIS = 3;
    public static final int OS_MACOS = 4;
    public static final int OS_HPUX = 5;
    public static final int OS_AIX = 6;
    public static final int OS_FREEBSD = 7;
    /**
     * Architecture names recognized by isKnownArchitecture; comparisons are exact and
     * case-sensitive.
     */
    private static final String AMD64_ARCH = "amd64";
    private static final String X86_64_ARCH = "x86_64";
    private static final String SPARCV9_ARCH = "sparcv9";
    private static final String PPC64_ARCH = "ppc64";
    private static final String IA64W_ARCH = "IA64W";
    private static final String PA_RISC2_0W_ARCH = "PA_RISC2.0W";
    private static final String AARCH64_ARCH = "aarch64";
    /**
     * Platform names returned by getPlatformName; the text before the first hyphen is what
     * getOsFamily returns.
     */
    public static final String UNKNOWN_PLATFORM = "unknown";
    public static final String WINDOWS_PLATFORM = "windows";
    public static final String LINUX_X86_PLATFORM = "linux-x86";
    public static final String SOLARIS_SPARC_PLATFORM = "solaris-sparc";
    public static final String MACOS_PLATFORM = "macos";
    public static final String WINDOWS_X64_PLATFORM = "windows-x64";
    public static final String LINUX_X64_PLATFORM = "linux-x64";
    public static final String SOLARIS_SPARCV9_PLATFORM = "solaris-sparcv9";
    public static final String SOLARIS_X86_PLATFORM = "solaris-x86";
    public static final String SOLARIS_X64_PLATFORM = "solaris-x64";
    public static final String HPUX_PARISC_PLATFORM = "hpux-parisc";
    public static final String HPUX_PARISC64_PLATFORM = "hpux-parisc64";
    public static final String HPUX_IA64N_PLATFORM = "hpux-ia64n";
    public static final String HPUX_IA64W_PLATFORM = "hpux-ia64w";
    public static final String AIX_PPC_PLATFORM = "aix-ppc";
    public static final String AIX_PPC64_PLATFORM = "aix-ppc64";
    public static final String FREEBSD_X86_PLATFORM = "freebsd-x86";
    public static final String FREEBSD_X64_PLATFORM = "freebsd-x64";
    public static final String LINUX_PPC_PLATFORM = "linux-ppc";
    public static final String LINUX_PPC64_PLATFORM = "linux-ppc64";
    public static final String LINUX_ARM_PLATFORM = "linux-arm";
    public static final String LINUX_ARMHF_PLATFORM = "linux-armhf";
    public static final String LINUX_AARCH64_PLATFORM = "linux-aarch64";
    public static final String OS_NAME = System.getProperty("os.name");
    public static final String OS_ARCH = System.getProperty("os.arch");
    public static final String OS_VERSION = System.getProperty("os.version");
    /**
     * Empty string when the property is absent; it is only compared with gnueabi, which makes
     * getPlatformName return linux-arm.
     */
    public static final String SUN_ARCH_ABI = System.getProperty("sun.arch.abi", "");
    public static final String PATH_SEPARATOR = System.getProperty("path.separator");
    private static final String LIBRARY_PATH_PROPERTY = "java.library.path";
    /**
     * Set once by the static block from the PLATFORM predicates; the first match in the order
     * Windows, Linux, Solaris, macOS, HP-UX, AIX, FreeBSD wins, otherwise OS_UNKNOWN.
     */
    private static int osType;
    /**
     * Static initializers run in textual order, so this must stay above the static block, which
     * calls through PLATFORM to compute osType.
     */
    public static final PlatformRepresentation PLATFORM = new PlatformRepresentation(OS_NAME, OS_ARCH, OS_VERSION, SUN_ARCH_ABI);
    /**
     * Filled lazily by getScriptExtensions; later calls return the same array.
     */
    private static String[] scriptExtensions;

    private Platform2() {
    }

    /**
     * Prepends the directory to java.library.path, then clears the ClassLoader's cached sys_paths
     * by reflection so the next native library load reads the new value. Example: with "/a:/b" and
     * directory /c the property becomes "/c:/a:/b". A null file returns false. A false result
     * after that means the property was already set and only the reflective reset failed, for
     * example because the field does not exist or access is refused.
     */
    public static boolean addToLibraryPath(File f) {
        if (f == null) {
            return false;
        }
        // The raw getPath string is used, not a canonical path, so /a/ and /a count as different
        // entries.
        String dirPath = f.getPath();
        String st = System.getProperty("java.library.path");
        // A missing or blank property is replaced by the directory alone, with no separator.
        if (st == null || st.trim().length() == 0) {
            st = dirPath;
        } else {
            // Each entry is compared whole. If one equals the path, the method returns true and
            // changes nothing.
            if (Arrays.asList(st.split(Pattern.quote(File.pathSeparator))).contains(dirPath)) {
                return true;
            }
            st = dirPath + File.pathSeparator + st;
        }
        System.setProperty("java.library.path", st);

        // Clear the class loader's cached paths so java.library.path is read again
        try {
            Field field = ClassLoader.class.getDeclaredField("sys_paths");
            field.setAccessible(true);
            field.set((Object)null, (Object)null);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    private static boolean isSolaris() {
        return PLATFORM.isSolaris();
    }

    private static boolean isSolarisSparc() {
        return PLATFORM.isSolarisSparc();
    }

    private static boolean isSolarisSparcV9() {
        return PLATFORM.isSolarisSparcV9();
    }

    private static boolean isLinux() {
        return PLATFORM.isLinux();
    }

    private static boolean isLinuxX86() {
        return PLATFORM.isLinuxX86();
    }

    private static boolean isLinuxX64() {
        return PLATFORM.isLinuxX64();
    }

    private static boolean isAix() {
        return PLATFORM.isAix();
    }

    private static boolean isFreeBsd() {
        return PLATFORM.isFreeBsd();
    }

    private static boolean isWindows() {
        return PLATFORM.isWindows();
    }

    private static boolean isMacOs() {
        return PLATFORM.isMacOs();
    }

    private static boolean isLinuxArm() {
        return PLATFORM.isLinuxArm();
    }

    private static boolean isLinuxArmGnueabi() {
        return PLATFORM.isLinuxArmGnueabi();
    }

    private static boolean isLinuxPpcArch() {
        return PLATFORM.isLinuxPpc();
    }

    private static boolean isLinuxPpc64Arch() {
        return PLATFORM.isLinuxPpc64();
    }

    private static boolean isHpUx() {
        return PLATFORM.isHpUx();
    }

    private static boolean isHpUxParisc() {
        return PLATFORM.isHpUxParisc();
    }

    /**
     * The is64Bit flag comes from the caller and is not checked against os.arch; it only picks the
     * 32- or 64-bit name within the detected family. Tests run most specific first: gnueabi ARM
     * before other ARM, Solaris SPARC before other Solaris, PA-RISC before other HP-UX. Example:
     * Linux with os.arch aarch64 and an empty ABI is neither x86, x64 nor gnueabi, but isArmArch
     * includes aarch64, so the result is linux-aarch64 for true and linux-armhf for false.
     */
    public static String getPlatformName(boolean is64Bit) {
        if (Util.isWindows()) {
            return is64Bit ? "windows-x64" : "windows";
        } else if(!isLinuxX86() && !isLinuxX64()) {
            if(isLinuxArmGnueabi()) {
                return "linux-arm";
            } else if(isLinuxArm()) {
                return is64Bit ? "linux-aarch64" : "linux-armhf";
            } else if(!isSolarisSparc() && !isSolarisSparcV9()) {
                if(isSolaris()) {
                    return is64Bit ? "solaris-x64" : "solaris-x86";
                } else if(Util.isMacOS()) {
                    return "macos";
                } else if(isHpUxParisc()) {
                    return is64Bit?"hpux-parisc64":"hpux-parisc";
                } else if(isHpUx()) {
                    return is64Bit?"hpux-ia64w":"hpux-ia64n";
                } else if(isAix()) {
                    return is64Bit?"aix-ppc64":"aix-ppc";
                } else if(!isLinuxPpcArch() && !isLinuxPpc64Arch()) {
                    // Any system left over that is not FreeBSD is reported as unknown, whatever
                    // is64Bit says.
                    return isFreeBsd()?(is64Bit?"freebsd-x64":"freebsd-x86"):"unknown";
                } else {
                    return is64Bit?"linux-ppc64":"linux-ppc";
                }
            } else {
                return is64Bit ? "solaris-sparcv9" : "solaris-sparc";
            }
        } else {
            return is64Bit ? "linux-x64" : "linux-x86";
        }
    }

    /**
     * 45 is '-'. Takes the 32-bit name and keeps the part before the first hyphen: linux-x86 gives
     * linux and solaris-sparc gives solaris, while windows, macos and unknown have no hyphen and
     * are returned whole.
     */
    public static String getOsFamily() {
        String platfromName = getPlatformName(false);
        int sepIndex = platfromName.indexOf(45);
        return sepIndex > -1 ?platfromName.substring(0, sepIndex):platfromName;
    }

    /**
     * Windows names carry no lib prefix; every other platform gets lib plus the base name, with
     * .sl only on HP-UX PA-RISC. Example: base name agent gives agent.dll on Windows and
     * libagent.so on Linux.
     */
    public static String getNativeLibraryFileName(String baseName) {
        if(Util.isWindows()) {
            return baseName + ".dll";
        } else if (Util.isMacOS()) {
            return "lib" + baseName + ".jnilib";
        } else if(isHpUxParisc()) {
            return "lib" + baseName + ".sl";
        } else {
            return "lib" + baseName + ".so";
        }
    }

    public static String getNativeLibraryExtension() {
        if(Util.isWindows()) {
            return "dll";
        } else if (Util.isMacOS()) {
            return "dylib";
        } else if(isHpUxParisc()) {
            return "sl";
        } else {
            return "so";
        }
    }

    public static String getCurrentLibraryPathVariable() {
        return getLibraryPathVariable(osType);
    }

    /**
     * Linux, Solaris, FreeBSD and OS_UNKNOWN all fall through to LD_LIBRARY_PATH.
     */
    public static String getLibraryPathVariable(int os) {
        switch(os) {
            case OS_WINDOWS:
                return "PATH";
            case OS_MACOS:
                return "DYLD_LIBRARY_PATH";
            case OS_HPUX:
                return "SHLIB_PATH";
            case OS_AIX:
                return "LIBPATH";
            default:
                return "LD_LIBRARY_PATH";
        }
    }

    /**
     * Only Windows has a separate javaw; elsewhere the plain java executable is returned.
     */
    public static String getJavawExecutableName() {
        return Util.isWindows() ? "javaw.exe" : "java";
    }

    public static String getJavawsExecutableName() {
        return Util.isWindows() ? "javaws.exe" : "javaws";
    }

    public static String getJavaExecutableName() {
        return Util.isWindows() ? "java.exe" : "java";
    }

    public static String getJavadocExecutableName() {
        return Util.isWindows() ? "javadoc.exe" : "javadoc";
    }

    public static boolean isCurrentArchKnown() {
        return PLATFORM.isKnownArchitecture();
    }

    /**
     * equals is called on arch, so a null argument throws NullPointerException.
     */
    public static boolean isKnownArchitecture(String arch) {
        return arch.equals("amd64") || arch.equals("x86_64") || arch.equals("sparcv9") || arch.equals("ppc64") || arch.equals("IA64W") || arch.equals("PA_RISC2.0W") || arch.equals("aarch64");
    }

    public static String[] getScriptExtensions() {
        if(scriptExtensions == null) {
            scriptExtensions = getScriptExtensionsFor(osType);
        }

        return scriptExtensions;
    }

    public static String[] getScriptExtensionsFor(int os) {
        switch(os) {
            // 1 is OS_WINDOWS; every other code gets an empty extension and sh.
            case 1:
                return new String[]{"bat", "cmd"};
            default:
                return new String[]{"", "sh"};
        }
    }

    public static String getCommentPrefix() {
        return getCommentPrefixFor(osType);
    }

    public static String getCommentPrefixFor(int os) {
        // 1 is OS_WINDOWS, which uses the batch rem keyword; other systems use #.
        return os == 1?"rem":"#";
    }

    /**
     * On Windows it tries, in order, TMP, TEMP, USERPROFILE, the Windows directory from install4j,
     * SystemRoot and finally c:\windows, so the result is never null. macOS uses TMPDIR or else
     * /tmp; other systems always return /tmp without reading any variable.
     */
    public static String getTempDirectory() {
        String tempDir;
        if(Util.isWindows()) {
            tempDir = System.getenv("TMP");
            if(tempDir == null) {
                tempDir = System.getenv("TEMP");
            }

            if(tempDir == null) {
                tempDir = System.getenv("USERPROFILE");
            }

            try {
                if(tempDir == null) {
                    File windowsDirectory = WinFileSystem.getWindowsDirectory();
                    if(windowsDirectory != null) {
                        tempDir = windowsDirectory.getAbsolutePath();
                    }
                }
            } catch (Throwable ignored) {
                ;
            }

            if(tempDir == null) {
                tempDir = System.getenv("SystemRoot");
            }

            if(tempDir == null) {
                tempDir = "c:\\windows";
            }

            return tempDir;
        } else if(Util.isMacOS()) {
            tempDir = System.getenv("TMPDIR");
            if(tempDir == null) {
                tempDir = "/tmp";
            }

            return tempDir;
        } else {
            return "/tmp";
        }
    }

    static {
        if(isWindows()) {
            osType = OS_WINDOWS;
        } else if(isLinux()) {
            osType = OS_LINUX;
        } else if(isSolaris()) {
            osType = OS_SOLARIS;
        } else if(isMacOs()) {
            osType = OS_MACOS;
        } else if(isHpUx()) {
            osType = OS_HPUX;
        } else if(isAix()) {
            osType = OS_AIX;
        } else if(isFreeBsd()) {
            osType = OS_FREEBSD;
        } else {
            osType = OS_UNKNOWN;
        }
    }

    /**
     * Holds the raw os.name, os.arch, os.version and ABI strings and answers OS and architecture
     * predicates from them. Name tests mix exact matches (SunOS, HP-UX), case-insensitive prefixes
     * (linux, win, mac) and case-insensitive equality (aix, freebsd).
     */
    public static class PlatformRepresentation {
        private String osName;
        private String osArch;
        private String osVersion;
        private String abi;

        public PlatformRepresentation(String osName, String osArch, String osVersion, String abi) {
            this.osName = osName;
            this.osArch = osArch;
            this.osVersion = osVersion;
            this.abi = abi;
        }

        public boolean isSolaris() {
            return this.osName.equals("SunOS");
        }

        public boolean isSolarisSparc() {
            return this.isSolaris() && this.osArch.equals("sparc");
        }

        public boolean isSolarisX86() {
            return this.isSolaris() && this.isX86Arch();
        }

        public boolean isSolarisX64() {
            return this.isSolaris() && this.isX64Arch();
        }

        public boolean isSolarisSparcV9() {
            return this.isSolaris() && this.osArch.equals("sparcv9");
        }

        public boolean isLinux() {
            return this.osName.toLowerCase().startsWith("linux");
        }

        public boolean isLinuxX86() {
            return this.isLinux() && this.isX86Arch();
        }

        public boolean isLinuxX64() {
            return this.isLinux() && this.isX64Arch();
        }

        public boolean isAix() {
            return this.osName.toLowerCase().equals("aix");
        }

        public boolean isFreeBsd() {
            return this.osName.toLowerCase().equals("freebsd");
        }

        public boolean isFreeBsdX86() {
            return this.isFreeBsd() && this.isX86Arch();
        }

        public boolean isFreeBsdX64() {
            return this.isFreeBsd() && this.isX64Arch();
        }

        public boolean isAixPpc64() {
            return this.isAix() && this.osArch.equals("ppc64");
        }

        public boolean isWindows() {
            return this.osName.toLowerCase().startsWith("win");
        }

        public boolean isWindowsX86() {
            return this.isWindows() && this.isX86Arch();
        }

        public boolean isWindowsX64() {
            return this.isWindows() && this.isX64Arch();
        }

        public boolean isMacOs() {
            return this.osName.toLowerCase().startsWith("mac");
        }

        public boolean isMacOs105() {
            return this.isMacOs() && this.osVersion.startsWith("10.5");
        }

        public boolean isLinuxArm() {
            return this.isLinux() && this.isArmArch();
        }

        public boolean isLinuxAarch64() {
            return this.isLinux() && this.isAarch64Arch();
        }

        public boolean isLinuxArmGnueabi() {
            return this.isLinux() && this.isArmGnueabiArch();
        }

        public boolean isLinuxPpc() {
            return this.isLinux() && this.isPpcArch();
        }

        public boolean isLinuxPpc64() {
            return this.isLinux() && this.isPpc64Arch();
        }

        private boolean isPpcArch() {
            return this.osArch.equals("ppc");
        }

        private boolean isPpc64Arch() {
            return this.osArch.equals("ppc64");
        }

        private boolean isArmGnueabiArch() {
            // The ABI must equal gnueabi exactly; values such as an empty string do not match.
            return this.isArmArch() && "gnueabi".equals(this.abi);
        }

        private boolean isArmArch() {
            // aarch64 counts as ARM here, so isLinuxArm is true on 64-bit ARM Linux as well as for
            // names starting with arm.
            return this.osArch.startsWith("arm") || this.isAarch64Arch();
        }

        private boolean isAarch64Arch() {
            return this.osArch.startsWith("aarch64");
        }

        public boolean isWindows2000OrXp() {
            return this.osName.startsWith("Windows 2000") || this.osName.startsWith("Windows XP");
        }

        public boolean isWindowsXp() {
            return this.osName.startsWith("Windows XP");
        }

        public boolean isWindowsNt6() {
            // && binds tighter than ||, so this is true for any Windows Vista name, or for a
            // Windows NT name whose os.version starts with 6.
            return this.osName.toLowerCase().startsWith("windows vista") || this.osName.toLowerCase().startsWith("windows nt") && this.osVersion.startsWith("6");
        }

        public boolean isHpUx() {
            return this.osName.equals("HP-UX");
        }

        public boolean isHpUxParisc() {
            // Covers both PA_RISC2.0 and PA_RISC2.0W; any other HP-UX arch falls to the hpux-ia64
            // names in getPlatformName.
            return this.isHpUxParisc32() || this.isHpUxParisc64();
        }

        public boolean isHpUxParisc32() {
            return this.isHpUx() && this.osArch.equals("PA_RISC2.0");
        }

        public boolean isHpUxParisc64() {
            return this.isHpUx() && this.osArch.equals("PA_RISC2.0W");
        }

        public boolean isKnownArchitecture() {
            return Platform2.isKnownArchitecture(this.osArch);
        }

        private boolean isX86Arch() {
            // Matches names containing 86 but not 64: x86, i386 and i686 count, x86_64 does not,
            // and amd64 fails because it lacks 86.
            return this.osArch.contains("86") && !this.osArch.contains("64");
        }

        private boolean isX64Arch() {
            // Only these two exact names count as x64; aarch64 and ppc64 are handled by their own
            // predicates.
            return this.osArch.equals("amd64") || this.osArch.equals("x86_64");
        }

        @Override
        public String toString() {
            // The ABI is not part of this text.
            return "PlatformRepresentation{osName=\'" + this.osName + '\'' + ", osArch=\'" + this.osArch + '\'' + ", osVersion=\'" + this.osVersion + '\'' + '}';
        }
    }
}
