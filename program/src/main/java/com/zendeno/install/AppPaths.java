/*
 * Works out where the program's directories, agent jar and native library folders lie from the
 * location of its own classes, and keeps them in static fields for the rest of the program.
 * initialize must run before the getters, which otherwise return null. Two layouts are handled:
 * running from a jar, where folders sit beside or above the jar's directory, and running from a
 * classes tree, where they are found relative to a source checkout. The chosen native folder is
 * then registered with NativeLibraries and added to the library path.
 */
package com.zendeno.install;

import com.welneria.framework.util.ClassLocation;
import com.welneria.framework.util.NativeLibraries;
import com.welneria.framework.util.StringUtil;
import com.install4j.runtime.installer.helper.ClasspathModificator;
import com.zendeno.agent.AgentEnvironment;
import com.zendeno.loader.NativeLibraryLoader;
import com.zendeno.session.AppContext;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.lang.management.ManagementFactory;
import java.lang.management.RuntimeMXBean;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.List;

import sun.jvmstat.perfdata.monitor.protocol.local.PerfDataFile;

public class AppPaths {
    /**
     * Name of the directory within the product directory that contains binaries
     */
    public static final String BIN_DIR_NAME = "bin";

    /**
     * Name of the directory within the lib directory that contains the probe.
     */
    private static final String PROBE_DIR_NAME = "probe";

    /**
     * True when the classes were loaded from a jar; it picks the layout that every derived path
     * below follows.
     */
    private static boolean fromJar;

    /**
     * Both come from ClassLocation and are both replaced when the zendeno.baseDir property is set.
     */
    private static File baseDir;
    private static File rootDir;

    private static File integrationsDir;
    private static File libDir;
    private static File distDir;
    private static File testDir;
    private static File javadocDir;
    private static File apiDir;

    private static File binDir;

    private static File agentJar;

    private static File jreDir;
    private static File nativeBinDir;
    private static File secondaryNativeBinDir;

    /**
     * The order matters: resolveBinaries reads baseDir, which resolveDirectories sets.
     */
    public static void initialize() throws InstallationException {
        resolveDirectories();
        resolveBinaries();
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

    /**
     * The directory that the session's scripts are compiled and run from: the program's base
     * directory, whose classes they see.
     */
    public static File getScriptDir() {
        return baseDir;
    }

    /**
     * The directory of the program's start scripts (the bin directory), made first if asked to.
     */
    public static File getScriptDirectory(boolean create) {
        // Returns null when initialize has not run, and mkdirs is then skipped.
        File dir = getBinDir();
        if (create && dir != null) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * The class path entry of the program's own classes (its jar, or its classes directory), which
     * probe scripts are compiled against.
     */
    public static String getProfilerPath() {
        try {
            // Resolves the code source URL of this class to a file path; a URL that is not a valid
            // URI is rethrown unchecked.
            return new File(AppPaths.class.getProtectionDomain().getCodeSource().getLocation().toURI()).getPath();
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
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

    public static File getProductionFile(String fileName) {
        return fromJar ? rootDir : new File(rootDir + File.separator + "production" + File.separator + fileName);
    }

    /**
     * The user's folder of the program: its settings (config.xml) and the launcher's VM options.
     */
    public static File getConfigDirectory() {
        return new File(System.getProperty("user.home"), ".zendeno9");
    }

    /**
     * Where the data of a session are kept: below the config directory, or in the temporary
     * directory for a session that is not saved.
     */
    public static File getDataDirectory(boolean temporary) {
        // Example: temporary true gives <java.io.tmpdir>/zendeno_data, false gives
        // <user.home>/.zendeno9/data.
        return temporary ? new File(System.getProperty("java.io.tmpdir"), "zendeno_data") : new File(getConfigDirectory(), "data");
    }

    /**
     * The settings of config.xml in the config directory; the defaults when there is none yet.
     */
    public static AppContext createContext() {
        try {
            // An IOException from loading is rethrown as UncheckedIOException, so callers need not
            // declare it.
            return AppContext.load(new File(getConfigDirectory(), "config.xml"));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public static File getProbeDir() {
        // Built on libDir, so it is only meaningful after initialize.
        return new File(getLibDir(), PROBE_DIR_NAME);
    }

    public static File getNativeBinDir(boolean secondVM) {
        // The secondary folder can be null when its platform directory does not exist.
        if (secondVM)
            return secondaryNativeBinDir;
        else
            return nativeBinDir;
    }

    private static void resolveDirectories() {
        ClassLocation classLocation = ClassLocation.forClass(AppPaths.class);
        // When ClassLocation.forClass returns null, startup stops right away.
        if (classLocation == null)
            throw new RuntimeException("Application class location has an unhandled protocol.");
        fromJar = classLocation.isJar();
        baseDir = classLocation.getBaseDir();
        rootDir = classLocation.getRootDir();

        // The zendeno.baseDir property replaces both the base and the root directory.
        String overriddenBaseDir = System.getProperty("zendeno.baseDir");
        if (overriddenBaseDir != null) {
            baseDir = new File(overriddenBaseDir);
            rootDir = baseDir;
        }

        // In a jar, agent.jar sits directly in baseDir.
        if (fromJar) {
            agentJar = new File(baseDir, "agent.jar");
        } else {
            try {
                // A classes tree whose base folder is not named java is moved two levels up, e.g.
                // a/b/c becomes a; a failure here is only printed and both paths stay as they
                // were.
                if (!baseDir.getName().equals("java")) {
                    baseDir = new File(baseDir, "../..").getCanonicalFile();
                    rootDir = new File(rootDir, "../..").getCanonicalFile();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

            // Relative to rootDir, the agent jar is expected at ../../dist/bin/agent.jar.
            String agentResourcesPath = "../../dist/" + BIN_DIR_NAME + File.separator;
            agentJar = new File(rootDir, agentResourcesPath + "agent.jar");
        }

        try {
            // From a jar, integrations and lib are siblings of baseDir and the distribution root
            // is its parent; only this branch can reach the outer catch.
            if (fromJar) {
                integrationsDir = new File(baseDir, "../integrations").getCanonicalFile();
                libDir = new File(baseDir, "../lib").getCanonicalFile();
                distDir = new File(baseDir, "..").getCanonicalFile();
                testDir = new File(distDir, "test");
                apiDir = new File(distDir, "api");
                binDir = new File(distDir, "bin");
                javadocDir = new File(distDir, "api/javadoc");
            } else {
                // These four paths stay uncanonicalized, e.g. rootDir/../../lib, unless the block
                // below succeeds.
                integrationsDir = new File(rootDir, "../../dist/integrations");
                libDir = new File(rootDir, "../../lib");
                distDir = new File(rootDir, "../../dist");
                testDir = new File(rootDir, "../../modules/integration_test/test/gui");
                // The first failing canonicalization ends this block silently: later fields keep
                // their earlier value, so apiDir, binDir or javadocDir can stay null.
                try {
                    apiDir = new File(rootDir, "../gradle/zendeno/agent/libs").getCanonicalFile();
                    binDir = new File(baseDir, "../../dist/bin").getCanonicalFile();
                    distDir = distDir.getCanonicalFile();
                    testDir = testDir.getCanonicalFile();
                    javadocDir = new File(baseDir, "../help/javadoc").getCanonicalFile();
                } catch (IOException ignore) {
                }
            }
        } catch (IOException e) {
            throw new RuntimeException("Missing directory " + e.getMessage());
        }

        try {
            // jreDir ends up set only when baseDir/../jre canonicalizes and contains a bin folder;
            // otherwise it is null.
            jreDir = new File(baseDir, "../jre").getCanonicalFile();
        } catch (IOException ignore) {
            jreDir = null;
        }
        if (jreDir != null && !new File(jreDir, "bin").exists())
            jreDir = null;

        // Runs last because it needs libDir.
        configureAttachProvider();
    }

    private static void configureAttachProvider() {
        String osLongName = PathUtils.osFamily();
        // The jar name is built from the OS family, so each family has its own attachProvider jar
        // under lib/attachProviders; when it is absent nothing is added.
        File attachProvider = new File(libDir, "attachProviders" + File.separator + "attachProvider" + StringUtil.capitalize(osLongName) + ".jar");
        if (attachProvider.exists()) {
            try {
                // Any error while extending the class path is ignored, leaving the attach provider
                // out.
                ClasspathModificator.addClassPath(attachProvider.getCanonicalFile());
            } catch (Throwable ignore) {
            }
        }

        // Only when the JVM was started with a java.io.tmpdir argument is the static tmpDirName of
        // PerfDataFile replaced with PathUtils.getTempDirectory(); its final modifier is cleared
        // through reflection first so the set can succeed, and any failure is printed and ignored.
        if (hasTmpDirArgument()) {
            try {
                Field tmpDirNameField = PerfDataFile.class.getField("tmpDirName");
                tmpDirNameField.setAccessible(true);
                Field modifiersField = Field.class.getDeclaredField("modifiers");
                modifiersField.setAccessible(true);
                modifiersField.setInt(tmpDirNameField, tmpDirNameField.getModifiers() & ~Modifier.FINAL);
                tmpDirNameField.set(null, PathUtils.getTempDirectory());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private static boolean hasTmpDirArgument() {
        RuntimeMXBean runtimeMXBean = ManagementFactory.getRuntimeMXBean();
        // Matching is by substring, so an argument such as -Djava.io.tmpdir=/scratch counts.
        List<String> inputArguments = runtimeMXBean.getInputArguments();
        for (String argument : inputArguments) {
            if (argument.contains("java.io.tmpdir"))
                return true;
        }

        return false;
    }

    private static void resolveBinaries() throws InstallationException {
        String platformDirName = PathUtils.platformName(false);

        // Outside a jar the platform folder is looked for under baseDir/../../dist/bin, then under
        // baseDir/dist/bin; when neither exists startup stops with a RuntimeException.
        if (!AgentEnvironment.isLoadedFromJAR()) {
            try {
                nativeBinDir = new File(baseDir, "../../dist/" + BIN_DIR_NAME + "/" + platformDirName).getCanonicalFile();
                if (!nativeBinDir.exists()) {
                    nativeBinDir = new File(baseDir, "dist/" + BIN_DIR_NAME + "/" + platformDirName).getCanonicalFile();
                    if (!nativeBinDir.exists())
                        throw new RuntimeException("Directory " + nativeBinDir.toString() + " does not exist.");
                }
            } catch (IOException e) {
                throw new RuntimeException("Directory " + nativeBinDir.toString() + " could not be resolved.");
            }

            try {
                // The secondary folder, named by platformName(true), uses the same two candidates,
                // but an IOException here is ignored instead of stopping startup.
                secondaryNativeBinDir = new File(baseDir, "../../dist/" + BIN_DIR_NAME + "/" + PathUtils.platformName(true)).getCanonicalFile();
                if (!secondaryNativeBinDir.exists())
                    secondaryNativeBinDir = new File(baseDir, "dist/" + BIN_DIR_NAME + "/" + PathUtils.platformName(true)).getCanonicalFile();
            } catch (IOException ignore) {
            }
        } else {
            File nativeDir = new File(baseDir, platformDirName);
            if (!nativeDir.exists()) {
                // A platform name of "unknown" means the platform itself is unsupported; any other
                // missing folder means the installed distribution targets a different platform.
                if (platformDirName.equals("unknown")) {
                    System.err.println("OS-NAME: " + PathUtils.OS_NAME);
                    System.err.println("OS-ARCH: " + PathUtils.OS_ARCH);
                    throw new InstallationException(
                            "Profiling not supported",
                            "The platform you are running on is currently not supported for profiling.\n" +
                                    "OS-NAME: " + PathUtils.OS_NAME + "\n" +
                                    "OS-ARCH: " + PathUtils.OS_ARCH);
                } else {
                    System.out.println(nativeDir.getPath());
                    throw new InstallationException(
                            "Wrong target platform for installation",
                            "The ZendeNo distribution you have installed is not intended for the\n" +
                                    "platform you are running on. The directory\n\n" +
                                    nativeDir.getPath() + "\n\n" +
                                    "must exist in your ZendeNo installation. Profiling will not work on this machine.");
                }
            }

            nativeBinDir = nativeDir;
            // In a jar both native folders are direct children of baseDir.
            secondaryNativeBinDir = new File(baseDir, PathUtils.platformName(true));
        }
        // A missing secondary folder is stored as null, which getNativeBinDir(true) then returns.
        if (!secondaryNativeBinDir.exists())
            secondaryNativeBinDir = null;

        // On a 64-bit platform the secondary folder is chosen, otherwise the primary one; that
        // same folder is then added to the library path.
        NativeLibraries.setDirectory(getNativeBinDir(PathUtils.is64BitPlatform()));
        NativeLibraries.addLoader(new NativeLibraryLoader());
        PathUtils.addToLibraryPath(NativeLibraries.getDirectory());
    }

    public static class InstallationException extends Exception {
        /**
         * A short title carried alongside the message and read back through getTitle.
         */
        private String title;

        public InstallationException(String title, String message) {
            super(message);
            this.title = title;
        }

        public String getTitle() {
            return title;
        }
    }


}
