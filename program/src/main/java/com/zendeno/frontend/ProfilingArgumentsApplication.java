/*
 * Command-line tool that prints the JVM arguments needed for profiling as one line prefixed with
 * "VMARGS: " on standard output, while usage and errors go to standard error. "local" checks a
 * Java home on this machine, finds the agent library folder and builds the arguments from the VM
 * registry, and it can cache them. "remote" builds them from a platform, vendor and version given
 * on the command line, with a library path for the target machine. "platforms" lists the
 * descriptors it accepts. main always ends in System.exit: 0 on success, 1 on any failure.
 */
package com.zendeno.frontend;

import com.install4j.runtime.installer.platform.win32.FolderInfo;
import com.zendeno.loader.Platform;
import com.zendeno.config.jvm.JdkInstall;
import com.zendeno.config.registry.ProfilingInterface;
import com.zendeno.config.registry.VendorEntry;
import com.zendeno.config.registry.VersionEntry;
import com.zendeno.config.registry.VmMode;
import com.zendeno.config.registry.VmRegistry;
import com.zendeno.frontend.base.JvmException;
import com.zendeno.frontend.settings.checks.jvm.JvmChecker;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Properties;

/**
 * Tool to obtain JVM arguments for profiling
 */
public class ProfilingArgumentsApplication {
    /**
     * Printed in front of both cached and freshly built arguments, so the output line has the same
     * form either way.
     */
    private static final String VMARGS_PREFIX = "VMARGS: ";
    
    /**
     * Entry point
     * @param args command line arguments
     */
    public static void main(String[] args) {
        FrontendApplication.checkJavaVersion();
        try {
            // printUsage exits the process, so args[0] is never read from an empty array.
            if (args.length == 0)
                printUsage();
            
            switch (args[0]) {
            case "local":
                runLocal(args);
                break;

            case "remote":
                runRemote(args);
                break;

            case "platforms":
                listPlatforms();
                break;
                
            default:
                printUsage();
                break;
            }
        } catch (Throwable t) {
            try {
                PrintWriter w = new PrintWriter(File.createTempFile("zendeno_arguments_error", "log"));
                t.printStackTrace(w);
                w.close();
            } catch (Throwable t2) {
                // ignore
            }
            t.printStackTrace();
            System.exit(1);
        }
        
        System.exit(0);
    }

    private static void runLocal(String[] args) {
        if (args.length < 2)
            printUsage();

        int offset = 0;
        boolean useCache = false;
        File cacheFile = null;
        Properties cache = null;
        // -usecache moves the Java home to args[2]. For example, "local -usecache /opt/jdk" reads
        // /opt/jdk with offset 1. If the Java home is missing after -usecache, args[2] throws and
        // main's handler exits with 1.
        if (args[1].equals("-usecache")) {
            offset = 1;
            useCache = true;
            cacheFile = new File(System.getProperty("user.home"), "zendeno_arguments_cache.properties");

            cache = loadArgumentsCache(cacheFile);
        }

        File javaHome = new File(args[1 + offset]);
        // A cache hit prints the stored arguments and skips the JVM check entirely. A miss, or
        // running without the cache, takes the full path.
        if (!useCache || !printCachedArguments(cache, javaHome)) {
            FrontendApplication.startNormal();
            JdkInstall jvm = new JdkInstall();
            jvm.setJavaHome(javaHome.getPath());
            JvmChecker jvmChecker = new JvmChecker(jvm, false);
            jvmChecker.setStrict(true);
            jvmChecker.setSilent(true);
            jvmChecker.run();
            if (!jvmChecker.isValid()) {
                jvm.setJavaHome(new File(javaHome, "jre").getPath());  // fall back to jre subdirectory
                jvmChecker.run();
            }
            if (!jvmChecker.isValid()) {
                // Reached only after both the home and its jre subfolder fail the check. The error
                // is printed when there is one.
                Exception error = jvmChecker.getError();
                System.err.println("Java home \"" + javaHome.getPath() + "\" could not be checked.");
                if (error != null)
                    error.printStackTrace(System.err);
                System.exit(1);
            }

            ProcessLauncher.VmConfiguration vmConfiguration = createProfilerInterface(jvm);
            
            File platformContentFolder = FrontendApplication.getInstance().getAgentDirectory(jvm);
            if (platformContentFolder == null) {
                System.err.println("This platform is not supported.");
                System.exit(1);
            }
            
            if (Platform.detectCurrent().isWindows()) {
                // use the short path name on Windows
                platformContentFolder = new File(FolderInfo.getShortPathName(platformContentFolder.getPath()));
            }
            
            Platform app = Platform.detectCurrent();
            // Agent folder plus the profiling interface's folder name, converted to this
            // platform's path form.
            String libPath = new File(platformContentFolder, app.toPlatformPath(vmConfiguration.getProfilingInterface().getFolderName())).getPath();

            String vmArgs = buildVmArguments(jvm, app, jvm.is64Bit(), libPath);
            
            // Only freshly computed arguments are stored. The key includes the java binary's
            // modification time, so a changed binary at the same path misses its old entry.
            if (useCache) {
                cache.put(cacheKey(javaHome), vmArgs);
                saveArgumentsCache(cache, cacheFile);
            }
        }
    }

    private static ProcessLauncher.VmConfiguration createProfilerInterface(JdkInstall jvm) {
        try {
            return new ProcessLauncher.VmConfiguration(jvm);
        } catch (JvmException e) {
            System.err.println(e.getMessage());
            System.exit(1);
            // Not reached, because System.exit does not return. Java still requires a return value
            // here.
            return null;
        }
    }

    /**
     * A missing or unreadable file yields an empty Properties, so every lookup simply misses.
     */
    private static Properties loadArgumentsCache(File cacheFile) {
        Properties cache = new Properties();
        if (cacheFile.exists()) {
            try {
                cache.load(new FileInputStream(cacheFile));
            } catch (IOException e) {
                // ignore
            }
        }
        return cache;
    }

    /**
     * Write failures are ignored. The arguments were already printed, so only the caching is lost.
     */
    private static void saveArgumentsCache(Properties props, File cacheFile) {
        try {
            props.store(new FileOutputStream(cacheFile), "zendeno arguments cache");            
        } catch (IOException e) {
            // ignore
        }
    }

    /**
     * Returns false on a miss so the caller computes the arguments. On a hit it prints the same
     * prefixed line that buildVmArguments would.
     */
    private static boolean printCachedArguments(Properties cache, File javaHome) {
        String vmArgs = (String) cache.get(cacheKey(javaHome));
        if (vmArgs == null)
            return false;
        System.out.print(VMARGS_PREFIX);
        System.out.println(vmArgs);
        return true;
    }

    private static String cacheKey(File javaHome) {
        long javaModified = javaBinaryModified(javaHome);
        // For example, home /opt/jdk whose java binary has modification time 12345 gives the key
        // "/opt/jdk_12345".
        return javaHome.getPath() + "_" + javaModified;
    }

    private static long javaBinaryModified(File javaHome) {
        // Checks the Windows name before the Unix name, each in bin and then jre/bin, and finally
        // java directly in the home. If none exists it returns 0, so all such homes at one path
        // share a key.
        File javaExe = new File(javaHome, "bin/java.exe");
        if (javaExe.exists())
            return javaExe.lastModified();
        javaExe = new File(javaHome, "jre/bin/java.exe");
        if (javaExe.exists())
            return javaExe.lastModified();
        File java = new File(javaHome, "bin/java");
        if (java.exists())
            return java.lastModified();
        java = new File(javaHome, "jre/bin/java");
        if (java.exists())
            return java.lastModified();
        java = new File(javaHome, "java");
        if (java.exists())
            return java.lastModified();
        
        return 0;
    }

    private static void runRemote(String[] args) {
        if (args.length < 6)
            printUsage();
        
        FrontendApplication.startNormal();
        
        String platformDescriptor = args[1];
        String vendorName = args[2];
        String version = args[3];
        // Boolean.valueOf treats anything other than a case-insensitive "true" as false.
        boolean isJre = Boolean.valueOf(args[4]);
        boolean classicVm = Boolean.valueOf(args[5]);
        
        JdkInstall jvm = new JdkInstall();
        jvm.setVendor(vendorName);
        jvm.setVersion(version);
        jvm.setJre(isJre);
        // The VM type is set only for 1.3 versions whose install supports a classic VM. The flag
        // then chooses classic or interpreted.
        if (version.startsWith("1.3") && jvm.supportsClassicVm()) {
            if (classicVm)
                jvm.setVmType("classic");
            else
                jvm.setVmType("interpreted");
        }

        ProfilingInterface ifc;
        // 1.5 versions use JVMTI10 and all others use JVMTI11. This interface only supplies the
        // library folder name, while buildVmArguments looks up its own interface in the registry.
        if (version.startsWith("1.5"))
            ifc = VmRegistry.getInstance().lookupInterface("JVMTI10");
        else
            ifc = VmRegistry.getInstance().lookupInterface("JVMTI11");
        
        Platform c = Platform.fromName(platformDescriptor);
        // A descriptor without a hyphen that is not a full name is retried as a base platform
        // name.
        if (c == null && platformDescriptor.indexOf('-') < 0)
            c = Platform.fromBaseName(platformDescriptor);
        if (c == null) {
            System.err.println("The platform \"" + platformDescriptor + "\" is not supported.");
            System.exit(1);
        }
        // 64-bit only when the descriptor equals the platform's 64-bit directory name. Any other
        // descriptor, including a differing base name, is taken as 32-bit.
        boolean is64Bit = platformDescriptor.equals(c.getPlatformDirName(true));
        
        // The library path is built with the target platform's separator and ZENDENO_HOME
        // variable, not the local ones. The return value is unused because remote results are not
        // cached.
        buildVmArguments(
            jvm,
            c,
            is64Bit,
            c.expandEnvVar("ZENDENO_HOME") + c.getFileSeparator() + "bin" + c.getFileSeparator() + c.getPlatformDirName(is64Bit) +
                c.getFileSeparator() + c.toPlatformPath(ifc.getFolderName()));
    }

    /**
     * Prints the prefixed argument line itself and also returns it. Vendor, version, mode and
     * interface all come from the VM registry, and if any one of them is missing a message is
     * printed and the tool exits with 1.
     */
    private static String buildVmArguments(JdkInstall jvm, Platform c, boolean is64Bit, String libPath) {
        boolean isJre = jvm.isJre();
        VmRegistry registry = VmRegistry.getInstance();
        VendorEntry vendor = registry.findVendor(jvm.getVendor());
        if (vendor == null) {
            System.err.println("Vendor could not be found in registry.");
            System.exit(1);
        }
        
        VersionEntry version = vendor.findVersion(jvm.getVersion());
        if (version == null) {
            System.err.println("No version information for this vendor in registry.");
            System.exit(1);
        }
        
        // An exact mode match is preferred, and the fallback lookup is tried only when none is
        // found.
        VmMode mode = version.findMode(jvm, isJre);
        if (mode == null)
            mode = version.findModeFallback(jvm, isJre);
        if (mode == null) {
            System.err.println("No JVM mode found for this version.");
            System.exit(1);
        }
        
        ProfilingInterface ifc = registry.findInterface(version, mode);
        if (ifc == null) {
            System.err.println("Profiling interface could not be found in registry.");
            System.exit(1);
        }
        
        // Each template is expanded with the target platform and library path, then trimmed so
        // that empty results are skipped below.
        String modeArgs = mode.expand(mode.getArgTemplate(), c, libPath).trim();
        String versionArgs = mode.expand(version.getArgTemplate(), c, libPath).trim();
        String ifcArgs = mode.expand(ifc.getArgTemplate(), c, libPath).trim();
        
        System.out.print(VMARGS_PREFIX);
        StringBuffer b = new StringBuffer();
        // Parts are joined by single spaces in the order mode, version, interface, then the 64-bit
        // flag. For example, mode "-Xint", an empty version part and interface "-agentpath:x" give
        // "-Xint -agentpath:x".
        if (modeArgs.length() > 0) {
            appendSeparator(b);
            b.append(modeArgs);
        }
        if (versionArgs.length() > 0) {
            appendSeparator(b);
            b.append(versionArgs);
        }
        if (ifcArgs.length() > 0) {
            appendSeparator(b);
            b.append(ifcArgs);
        }
        if (is64Bit) {
            appendSeparator(b);
            b.append("-Djprofiler.64bit=true");
        }
        System.out.println(b.toString());
        
        return b.toString();
    }

    private static void appendSeparator(StringBuffer b) {
        // No space goes before the first part.
        if (b.length() > 0)
            b.append(' ');
    }

    private static void listPlatforms() {
        System.err.println("The following platform descriptors are recognized:");
        System.err.println();
        // Each platform contributes two descriptors, the 64-bit name first and then the 32-bit
        // name.
        for (Platform platform : Platform.values()) {
            System.err.println(platform.getPlatformDirName(true));
            System.err.println(platform.getPlatformDirName(false));
        }
    }

    private static void printUsage() {
        System.err.println("usage: arguments local [-usecache] java_home");
        System.err.println("    or arguments remote platform{windows,linux-x86, ...} java_vendor{Sun,IBM,Apple,..} java_version is_jre{false,true} classic_vm{false,true}");
        System.err.println("    execute \"arguments platforms\" to print the list of platform descriptors");
        // Exits with 1, so callers never continue past a usage error.
        System.exit(1);
    }
}
