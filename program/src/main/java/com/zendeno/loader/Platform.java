/*
 * Names the platforms the agent ships native binaries for, each with two directory names, and maps
 * detection data, directory names and base names onto a constant. It also supplies per-platform
 * text for writing paths, scripts and native file names for a target that may differ from the
 * running JVM: separators, environment variable syntax, install locations and library file names.
 * getOsCode groups the constants into OS families, and that code is what the SystemInfo key,
 * variant and alias lookups receive.
 */
package com.zendeno.loader;

import com.welneria.framework.util.SystemInfo;

import java.io.File;

public enum Platform {
    //WIN
    WINDOWS("windows-x64", "windows"),

    //LINUX
    LINUX_X86("linux-x64", "linux-x86"),

    LINUX_PPC("linux-ppc64", "linux-ppc"),

    LINUX_ARM("linux-aarch64", "linux-armhf"),

    LINUX_ARMEL("linux-arm", "linux-arm"),

    //SOL
    SOLARIS_SPARC("solaris-sparcv9", "solaris-sparc"),

    SOLARIS_X86("solaris-x64", "solaris-x86"),

    //MAC
    MACOS("macos", "macos"),


    //HPUX
    HPUX_PARISC("hpux-parisc64", "hpux-parisc"),

    HPUX_IA64("hpux-ia64w", "hpux-ia64n"),

    AIX("aix-ppc64", "aix-ppc"),

    FREEBSD_X86("freebsd-x64", "freebsd-x86"),

    ;

    /**
     * Returned by getPlatformDirName(true) while altName is returned for false, e.g. LINUX_X86
     * gives linux-x64 and linux-x86.
     */
    private final String archName;
    private final String altName;

    /**
     * When SystemInfo.PLATFORM_DIR_NAME matches neither name of any constant, LINUX_X86 is assumed
     * rather than null.
     */
    public static Platform detectCurrent() {
        Platform platform = fromName(SystemInfo.PLATFORM_DIR_NAME);
        if (platform == null) {
            return LINUX_X86;
        } else {
            return platform;
        }
    }

    /**
     * The first matching check wins, 32- and 64-bit variants fold into one constant, and null is
     * returned when nothing matches.
     */
    public static Platform fromInfo(SystemInfo.PlatformSpec info) {
        Platform platform = null;

        if (info.isWindows()) {
            platform = Platform.WINDOWS;
        } else if (info.isLinuxX86() || info.isLinuxX64()) {
            platform = Platform.LINUX_X86;
        } else if (info.isLinuxPpc() || info.isLinuxPpc64()) {
            platform = Platform.LINUX_PPC;
        } else if (info.isLinuxArmSoftFloat()) {
            platform = Platform.LINUX_ARMEL;
        } else if (info.isLinuxArmHardFloat()) {
            platform = Platform.LINUX_ARM;
        } else if (info.isSolarisSparc() || info.isSolarisSparcV9()) {
            platform = Platform.SOLARIS_SPARC;
        } else if (info.isSolarisX86()) {
            platform = Platform.SOLARIS_X86;
        } else if (info.isMacOS()) {
            platform = Platform.MACOS;
        } else if (info.isHpUxParisc()) {
            platform = Platform.HPUX_PARISC;
        } else if (info.isHpUxIa64()) {
            platform = Platform.HPUX_IA64;
        } else if (info.isAix()) {
            platform = Platform.AIX;
        } else if (info.isFreeBsd()) {
            platform = Platform.FREEBSD_X86;
        }

        return platform;
    }

    /**
     * Either directory name matches, e.g. linux-x64 and linux-x86 both give LINUX_X86; a null name
     * throws NullPointerException.
     */
    public static Platform fromName(String archName) {
        for (Platform platform : values()) {
            if (archName.equals(platform.getPlatformDirName(false)) || archName.equals(platform.getPlatformDirName(true))) {
                return platform;
            }
        }
        return null;
    }

    /**
     * Several constants share a base name, so the first declared wins: linux gives LINUX_X86,
     * solaris gives SOLARIS_SPARC and hpux gives HPUX_PARISC.
     */
    public static Platform fromBaseName(String name) {
        for (Platform platform : values()) {
            if (name.equals(platform.getBaseName())) {
                return platform;
            }
        }
        return null;
    }

    Platform(String archName, String altName) {
        this.archName = archName;
        this.altName = altName;
    }

    /**
     * A constant added without a branch here throws RuntimeException, and the same holds for
     * getOsCode.
     */
    public String getDescription() {
        if (this == Platform.WINDOWS) {
            return "Windows X86/AMD64";
        } else if (this == Platform.LINUX_X86) {
            return "Linux X86/AMD64";
        } else if (this == Platform.LINUX_PPC) {
            return "Linux PPC";
        } else if (this == Platform.LINUX_ARM) {
            return "Linux ARM 32bit/64bit (hard-float)";
        } else if (this == Platform.LINUX_ARMEL) {
            return "Linux ARM 32bit (soft-float)";
        } else if (this == Platform.SOLARIS_SPARC) {
            return "Solaris Sparc 32bit/64bit";
        } else if (this == Platform.SOLARIS_X86) {
            return "Solaris X86/AMD64";
        } else if (this == Platform.MACOS) {
            return "Mac OS X";
        } else if (this == Platform.HPUX_PARISC) {
            return "HP-UX PA_RISC";
        } else if (this == Platform.HPUX_IA64) {
            return "HP-UX Itanium";
        } else if (this == Platform.AIX) {
            return "AIX";
        } else if (this == Platform.FREEBSD_X86) {
            return "FreeBSD X86/AMD64";
        }

        throw new RuntimeException();
    }

    /**
     * True for every constant except LINUX_ARMEL, including those that are not ARM.
     */
    public boolean isHardFloat() {
        return (this != LINUX_ARMEL);
    }

    /**
     * Variants of one OS share a code, e.g. all four Linux constants give 2, so the SystemInfo
     * lookups below cannot tell them apart.
     */
    public int getOsCode() {
        if (this == Platform.WINDOWS) {
            return 1;
        } else if (this == Platform.LINUX_X86 || this == LINUX_PPC || this == LINUX_ARMEL || this == LINUX_ARM) {
            return 2;
        } else if (this == Platform.SOLARIS_SPARC || this == Platform.SOLARIS_X86) {
            return 3;
        } else if (this == Platform.MACOS) {
            return 4;
        } else if (this == Platform.HPUX_PARISC || this == Platform.HPUX_IA64) {
            return 5;
        } else if (this == Platform.AIX) {
            return 6;
        } else if (this == Platform.FREEBSD_X86) {
            return 7;
        }

        throw new RuntimeException();
    }

    /**
     * The id a platform is chosen by, e.g. in the integration wizard: its constant's name.
     */
    public String getPlatformId() {
        return name();
    }

    public String getPlatformDirName(boolean tries64) {
        return (tries64 ? archName : altName);
    }

    /**
     * Cuts the altName at its first dash, e.g. linux-x86 gives linux, while windows has no dash
     * and stays windows.
     */
    public String getBaseName() {
        String name = getPlatformDirName(false);
        int dash = name.indexOf('-');

        if (dash > -1) {
            return name.substring(0, dash);
        } else {
            return name;
        }
    }

    public String toString() {
        return getDescription();
    }

    /**
     * Builds a reference in the target's shell syntax, e.g. HOME becomes %HOME% on Windows and
     * $HOME elsewhere.
     */
    public String expandEnvVar(String envVar) {
        if (this == Platform.WINDOWS) {
            return "%" + envVar + "%";
        } else {
            return "$" + envVar;
        }
    }

    public String getFileSeparator() {
        if (this == Platform.WINDOWS) {
            return "\\";
        } else {
            return "/";
        }
    }

    public String getPathListSeparator() {
        if (this == Platform.WINDOWS) {
            return ";";
        } else {
            return ":";
        }
    }

    public String getAppsPrefix() {
        if (this == Platform.MACOS) {
            return "/Applications";
        } else {
            return "";
        }
    }

    public String getAppBundlePath() {
        if (this == Platform.MACOS) {
            return "ZendeNo.app/Contents/Resources/app/";
        } else {
            return "";
        }
    }

    /**
     * On macOS this is the same as getAppsPrefix.
     */
    public String getDefaultInstallDir() {
        if (this == Platform.WINDOWS) {
            return "C:\\Program Files\\jprofiler";
        } else if (this == Platform.MACOS) {
            return "/Applications";
        } else {
            return "/opt/zendeno";
        }
    }

    public boolean isWindows() {
        return (this == Platform.WINDOWS);
    }

    public boolean isLinux() {
        return (this == Platform.LINUX_X86 || this == Platform.LINUX_PPC || this == LINUX_ARMEL || this == LINUX_ARM);
    }

    public boolean isSolaris() {
        return (this == Platform.SOLARIS_SPARC || this == SOLARIS_X86);
    }

    public boolean isMacOS() {
        return (this == Platform.MACOS);
    }

    public boolean isHpUx() {
        return (this == Platform.HPUX_PARISC || this == Platform.HPUX_IA64);
    }

    public boolean isAix() {
        return (this == Platform.AIX);
    }

    public boolean isFreeBsd() {
        return (this == Platform.FREEBSD_X86);
    }

    public String getOsKey() {
        return SystemInfo.getOsKey(getOsCode());
    }

    public String getOsVariant() {
        return SystemInfo.getOsVariant(getOsCode());
    }

    public String[] getOsAliases() {
        return SystemInfo.getOsAliases(getOsCode());
    }

    /**
     * Swaps the running JVM's separator for the target's, e.g. a/b on a Unix JVM targeting Windows
     * becomes a\b; when both separators are the same the path is unchanged.
     */
    public String toPlatformPath(String path) {
        return path.replace(File.separatorChar, getFileSeparator().charAt(0));
    }

    /**
     * Turns a bare library name into the target's file name, e.g. foo gives foo.dll on Windows,
     * libfoo.jnilib on macOS, libfoo.sl only on HPUX_PARISC and libfoo.so elsewhere, HPUX_IA64
     * included.
     */
    public String nativeFileName(String fileName) {
        if (this == Platform.WINDOWS) {
            return fileName + ".dll";
        } else if (this == Platform.MACOS) {
            return "lib" + fileName + ".jnilib";
        } else if (this == Platform.HPUX_PARISC) {
            return "lib" + fileName + ".sl";
        } else {
            return "lib" + fileName + ".so";
        }
    }
}
