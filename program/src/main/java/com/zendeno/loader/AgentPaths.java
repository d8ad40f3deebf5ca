/*
 * Works out where the agent's directories lie and keeps them in static fields that the getters
 * read. init() first runs initPaths, which takes the base and root directories from where this
 * class was loaded, or from the zendeno.baseDir property, and derives the other directories from
 * them. It then runs resolvePlatformBinaries, which picks the per-platform native binary
 * directories and registers the native library directory and loader with NativeLibraries. Two
 * layouts are handled: a jar inside an installation and compiled classes in a source tree. Every
 * getter returns null until init() has set its field.
 */
package com.zendeno.loader;

import com.welneria.framework.util.ClassLocation;
import com.welneria.framework.util.NativeLibraries;
import com.welneria.framework.util.StringUtil;
import com.welneria.framework.util.SystemInfo;
import com.install4j.runtime.installer.helper.ClasspathModificator;
import com.zendeno.agent.AgentEnvironment;

import java.io.File;
import java.io.IOException;
import java.lang.management.ManagementFactory;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import sun.jvmstat.perfdata.monitor.protocol.local.PerfDataFile;

public class AgentPaths {
    public static final String BIN_DIR_NAME = "bin";
    private static final String PROBE_DIR_NAME = "probe";
    /**
     * True when this class was loaded from a jar; it selects the installation layout over the
     * source-tree layout in initPaths and getProductionFile.
     */
    private static boolean fromJar;
    /**
     * After initPaths this is the directory holding agent.jar when run from a jar, or a
     * source-tree directory raised two levels otherwise.
     */
    private static File baseDir;
    /**
     * Equals baseDir when zendeno.baseDir is set; source-tree paths and getProductionFile are
     * resolved against it.
     */
    private static File rootDir;
    private static File jreDir;
    private static File integrationsDir;
    private static File libDir;
    private static File distDir;
    private static File testDir;
    private static File javadocDir;
    private static File apiDir;
    private static File binDir;
    private static File agentJar;
    private static File platformBinDir;
    private static File platformBinAltDir;


    /**
     * initPaths has to come first because resolvePlatformBinaries builds its directories from
     * baseDir. Throws ProfilingFailure when an installation has no binaries for this platform.
     */
    public static void init() throws ProfilingFailure {
        initPaths();
        resolvePlatformBinaries();
    }

    public static File getBaseDir() {
        return baseDir;
    }

    public static boolean isFromJar() {
        return fromJar;
    }

    public static File getLibDir() {
        return libDir;
    }

    public static File getDistDir() {
        return distDir;
    }

    public static File getTestDir() {
        return testDir;
    }

    public static File getJavadocDir() {
        return javadocDir;
    }

    public static File getApiDir() {
        return apiDir;
    }

    public static File getBinDir() {
        return binDir;
    }

    public static File getAgentJar() {
        return agentJar;
    }

    public static File getJreDir() {
        return jreDir;
    }

    public static File getIntegrationsDir() {
        return integrationsDir;
    }

    public static File getProbeDir() {
        return new File(getLibDir(), PROBE_DIR_NAME);
    }

    /**
     * From a jar the relative path is ignored and rootDir itself is returned; from a source tree,
     * "x" with root /src/a gives /src/a/production/x.
     */
    public static File getProductionFile(String relativePath) {
        if (fromJar) {
            return rootDir;
        }

        return new File(rootDir + File.separator + "production" + File.separator + relativePath);
    }

    /**
     * True selects the alternate directory, which is null when it does not exist; false selects
     * the primary one.
     */
    public static File getPlatformBinDir(boolean tries64) {
        if (tries64) {
            return platformBinAltDir;
        }

        return platformBinDir;
    }

    /**
     * Fills every directory field except the platform binary ones, which resolvePlatformBinaries
     * sets later.
     */
    private static void initPaths() {
        ClassLocation loc = ClassLocation.forClass(AgentPaths.class);
        // Without a class location no directory can be derived, so startup is aborted.
        if (loc == null) {
            throw new RuntimeException("Application class location has an unhandled protocol.");
        }

        fromJar = loc.isFromJar();
        baseDir = loc.getBaseDir();
        rootDir = loc.getRootDir();

        // The zendeno.baseDir system property overrides both base and root, so from a jar they
        // become the same directory.
        String baseDirProperty = System.getProperty("zendeno.baseDir");
        if (baseDirProperty != null) {
            baseDir = new File(baseDirProperty);
            rootDir = baseDir;
        }

        if (fromJar) {
            agentJar = new File(baseDir, "agent.jar");
        } else {
            try {
                // A source-tree base not named java is lifted two levels so the relative paths
                // below line up; on IOException the trace is printed and startup carries on.
                if (!baseDir.getName().equals("java")) {
                    baseDir = new File(baseDir, "../..").getCanonicalFile();
                    rootDir = new File(rootDir, "../..").getCanonicalFile();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // agent.jar comes from the built distribution, e.g. root /src/a/b/c gives
            // /src/a/b/c/../../dist/bin/agent.jar, left uncanonicalized.
            String relDir = "../../dist/" + BIN_DIR_NAME + File.separator;
            agentJar = new File(rootDir, relDir + "agent.jar");
        }

        try {
            // Installation layout: with base /opt/z/bin the distribution is /opt/z, lib is
            // /opt/z/lib, integrations is /opt/z/integrations and binDir is /opt/z/bin.
            if (fromJar) {
                integrationsDir = new File(baseDir, "../integrations").getCanonicalFile();
                libDir = new File(baseDir, "../lib").getCanonicalFile();
                distDir = new File(baseDir, "..").getCanonicalFile();
                testDir = new File(distDir, "test");
                apiDir = new File(distDir, "api");
                binDir = new File(distDir, BIN_DIR_NAME);
                javadocDir = new File(distDir, "api/javadoc");
            } else {
                // Source-tree layout: integrations, lib and dist sit two levels above the root,
                // and lib and integrations are not canonicalized.
                integrationsDir = new File(rootDir, "../../dist/integrations");
                libDir = new File(rootDir, "../../lib");
                distDir = new File(rootDir, "../../dist");
                testDir = new File(rootDir, "../../modules/integration_test/test/gui");
                // A failed canonicalization here is swallowed, which can leave apiDir, binDir and
                // javadocDir null and distDir and testDir uncanonicalized.
                try {
                    apiDir = new File(rootDir, "../gradle/zendeno/agent/libs").getCanonicalFile();

                    binDir = new File(baseDir, "../../dist/" + BIN_DIR_NAME).getCanonicalFile();
                    distDir = distDir.getCanonicalFile();
                    testDir = testDir.getCanonicalFile();
                    javadocDir = new File(baseDir, "../help/javadoc").getCanonicalFile();
                } catch (IOException e) {
                }
            }
        } catch (IOException e) {
            // Only the installation branch can reach this, since the source-tree branch catches
            // its own IOException.
            throw new RuntimeException("Missing directory " + e.getMessage());
        }

        // A bundled JRE counts only if it has a bin directory; otherwise jreDir is null.
        try {
            jreDir = new File(baseDir, "../jre").getCanonicalFile();
        } catch (IOException e) {
            jreDir = null;
        }
        if (jreDir != null && !new File(jreDir, "bin").exists()) {
            jreDir = null;
        }

        // Runs last because the attach provider jar is looked up under libDir.
        configureAttachAndTmp();
    }

    private static void configureAttachAndTmp() {
        String plainArchName = SystemInfo.getArchName();
        // The jar lies under lib/attachProviders and is named attachProvider plus
        // StringUtil.toNameSuffix of the architecture name.
        File attachJar = new File(libDir, "attachProviders" + File.separator + "attachProvider" + StringUtil.toNameSuffix(plainArchName) + ".jar");

        if (attachJar.exists()) {
            try {
                ClasspathModificator.addClassPath(attachJar.getCanonicalFile());
            } catch (Throwable t) {
            }
        }

        // Only done when a tmpdir setting appears among the JVM arguments; the value set is
        // SystemInfo.getTempDirName(), and any reflection failure is printed while startup
        // continues.
        if (usesCustomTmpDir()) {
            try {
                // clear the final modifier so that the perf data temp directory can be replaced
                Field field = PerfDataFile.class.getField("tmpDirName");
                field.setAccessible(true);
                Field modifiersField = Field.class.getDeclaredField("modifiers");
                modifiersField.setAccessible(true);
                modifiersField.setInt(field, field.getModifiers() & ~Modifier.FINAL);
                field.set(null, SystemInfo.getTempDirName());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Matches any JVM input argument containing java.io.tmpdir, e.g. -Djava.io.tmpdir=/var/tmp;
     * the value itself is not parsed.
     */
    private static boolean usesCustomTmpDir() {
        java.lang.management.RuntimeMXBean mxbean = ManagementFactory.getRuntimeMXBean();
        for (String s : mxbean.getInputArguments()) {
            if (s.contains("java.io.tmpdir")) {
                return true;
            }
        }

        return false;
    }

    private static void resolvePlatformBinaries() throws ProfilingFailure {
        String plainArchName = SystemInfo.getPlatformDirName(false);

        // This branch is chosen by AgentEnvironment.isLoadedFromJAR(), not the fromJar field.
        // Outside a jar the build tree two levels up is tried first, then dist under baseDir, and
        // the primary directory must exist in one of them.
        if (!AgentEnvironment.isLoadedFromJAR()) {
            try {
                platformBinDir = new File(baseDir, "../../dist/" + BIN_DIR_NAME + "/" + plainArchName).getCanonicalFile();
                if (!platformBinDir.exists()) {
                    platformBinDir = new File(baseDir, "dist/" + BIN_DIR_NAME + "/" + plainArchName).getCanonicalFile();
                    if (!platformBinDir.exists()) {
                        throw new RuntimeException("Directory " + platformBinDir.toString() + " does not exist.");
                    }
                }
            } catch (IOException e) {
                throw new RuntimeException("Directory " + platformBinDir.toString() + " could not be resolved.");
            }

            try {
                // The alternate directory is searched the same way but never fails here; a missing
                // one is set to null below.
                platformBinAltDir = new File(baseDir, "../../dist/" + BIN_DIR_NAME + "/" + SystemInfo.getPlatformDirName(true)).getCanonicalFile();
                if (!platformBinAltDir.exists()) {
                    platformBinAltDir = new File(baseDir, "dist/" + BIN_DIR_NAME + "/" + SystemInfo.getPlatformDirName(true)).getCanonicalFile();
                }
            } catch (IOException e) {
            }
        } else {
            // In an installation each platform has its own subdirectory directly under the base
            // directory.
            File binOSDir = new File(baseDir, plainArchName);
            if (!binOSDir.exists()) {
                // The name unknown means this OS and architecture are not supported at all, as
                // opposed to a distribution built for another platform.
                if (plainArchName.equals("unknown")) {
                    System.err.println("OS-NAME: " + SystemInfo.OS_NAME);
                    System.err.println("OS-ARCH: " + SystemInfo.OS_ARCH);
                    throw new ProfilingFailure("Profiling not supported", "The platform you are running on is currently not supported for profiling.\nOS-NAME: " + SystemInfo.OS_NAME + "\nOS-ARCH: " + SystemInfo.OS_ARCH);
                }

                System.out.println(binOSDir.getPath());

                throw new ProfilingFailure("Wrong target platform for installation", "The ZendeNo distribution you have installed is not intended for the\n" + "platform you are running on. The directory\n" + "\n" + binOSDir.getPath() + "\n" +
                        "\n" +
                        "must exist in your ZendeNo installation. Profiling will not work on this machine.");
            }

            platformBinDir = binOSDir;
            platformBinAltDir = new File(baseDir, SystemInfo.getPlatformDirName(true));
        }

        // Callers of getPlatformBinDir(true) get null rather than a path that does not exist.
        if (!platformBinAltDir.exists()) {
            platformBinAltDir = null;
        }

        // From a jar getProductionFile ignores the module name and returns rootDir, so native
        // libraries are looked for there.
        NativeLibraries.setDirectory(getProductionFile(SystemInfo.getModuleName()));

        // The directory is set before the loader is registered because NativeLibraryLoader.load
        // reads it back through NativeLibraries.getDirectory().
        NativeLibraries.addLoader(new NativeLibraryLoader());

        SystemInfo.setNativeLibraryDir(NativeLibraries.getDirectory());
    }
    /**
     * Checked failure carrying a short title beside the longer message, e.g. the title Profiling
     * not supported with the OS name and architecture in the message.
     */
    public static class ProfilingFailure
            extends Exception {
        private String title;

        public ProfilingFailure(String title, String message) {
            super(message);
            this.title = title;
        }

        public String getTitle() {
            return this.title;
        }
    }
}
