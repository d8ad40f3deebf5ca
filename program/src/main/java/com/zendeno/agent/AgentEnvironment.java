package com.zendeno.agent;

import java.io.File;
import java.net.URISyntaxException;
import java.security.CodeSource;

/**
 * Where the agent's classes were loaded from and which platform directory of the installation
 * holds its native libraries. Used by the agent and by the tools that start profiled JVMs (the Ant
 * tasks), which must not depend on the rest of the program.
 */
public class AgentEnvironment {

    private AgentEnvironment() {
    }

    private static File getCodeLocation() {
        try {
            // A class of the boot class path has a null code source; then the class path is
            // searched.
            CodeSource codeSource = AgentEnvironment.class.getProtectionDomain().getCodeSource();
            if (codeSource != null && codeSource.getLocation() != null) {
                // toURI decodes escapes such as %20, so a path with blanks becomes a usable file.
                return new File(codeSource.getLocation().toURI());
            }
        } catch (URISyntaxException | SecurityException e) {
            // fall through to the class path search
        }
        String resource = AgentEnvironment.class.getName().replace('.', '/') + ".class";
        // A file entry is taken as the agent jar without looking inside; a directory only if it
        // holds the class, e.g. classes/com/zendeno/agent/AgentEnvironment.class.
        for (String entry : System.getProperty("java.class.path", "").split(File.pathSeparator)) {
            File file = new File(entry);
            if (file.isFile() || new File(file, resource).isFile()) {
                return file.getAbsoluteFile();
            }
        }
        // The working directory is a directory, so isLoadedFromJAR then gives false.
        return new File(System.getProperty("user.dir"));
    }

    public static boolean isLoadedFromJAR() {
        return getCodeLocation().isFile();
    }

    /**
     * The directory that holds the agent jar; when the classes come from a class directory (in the
     * development tree), that directory.
     */
    public static File getAgentBaseDir() {
        File location = getCodeLocation();
        return location.isFile() ? location.getParentFile() : location;
    }

    private static String osName() {
        // Lower case so that the prefixes match names such as "Windows 10", "Mac OS X" and
        // "Linux".
        return System.getProperty("os.name", "").toLowerCase();
    }

    public static boolean isWindows() {
        return osName().startsWith("windows");
    }

    /**
     * The name of the directory with the native libraries for this JVM's platform, e.g. linux-x64.
     */
    public static String getPlatformDescriptor() {
        String os = osName();
        String arch = System.getProperty("os.arch", "").toLowerCase();
        // 64-bit if the JVM's data model says so, else if the architecture name holds 64, e.g.
        // amd64 or x86_64.
        boolean is64 = "64".equals(System.getProperty("sun.arch.data.model")) || arch.contains("64");
        if (os.startsWith("windows")) {
            return is64 ? "windows-x64" : "windows";
        } else if (os.startsWith("mac")) {
            return "macos";
        } else if (os.startsWith("linux")) {
            // Tested before the x86 fallback, because ARM and PPC JVMs can report 64 bits too.
            if (arch.equals("aarch64")) {
                return "linux-aarch64";
            } else if (arch.startsWith("arm")) {
                return "linux-armhf";
            } else if (arch.startsWith("ppc")) {
                return is64 ? "linux-ppc64" : "linux-ppc";
            }
            return is64 ? "linux-x64" : "linux-x86";
        } else if (os.startsWith("sunos") || os.startsWith("solaris")) {
            if (arch.startsWith("sparc")) {
                return is64 ? "solaris-sparcv9" : "solaris-sparc";
            }
            return is64 ? "solaris-x64" : "solaris-x86";
        } else if (os.startsWith("freebsd")) {
            return is64 ? "freebsd-x64" : "freebsd-x86";
        } else if (os.startsWith("aix")) {
            return is64 ? "aix-ppc64" : "aix-ppc";
        } else if (os.startsWith("hp-ux")) {
            if (arch.startsWith("pa")) {
                return is64 ? "hpux-parisc64" : "hpux-parisc";
            }
            return is64 ? "hpux-ia64w" : "hpux-ia64n";
        }
        return "unknown";
    }

    /**
     * The environment variable through which the platform finds native libraries.
     */
    public static String getLibraryPathVariableName() {
        String os = osName();
        if (os.startsWith("windows")) {
            return "PATH";
        } else if (os.startsWith("mac")) {
            return "DYLD_LIBRARY_PATH";
        } else if (os.startsWith("hp-ux")) {
            return "SHLIB_PATH";
        } else if (os.startsWith("aix")) {
            return "LIBPATH";
        }
        // Linux, Solaris, FreeBSD and any other system.
        return "LD_LIBRARY_PATH";
    }
}
