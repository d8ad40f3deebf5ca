/*
 * Installs the plugin jar for one of four IntelliJ IDEA product codes into a plugin directory
 * chosen by the user. The constructor fixes the jar name from the product code, and the product
 * name, config directory name and script choice are derived from the same code. attachTo runs the
 * base class setup, asks the user to confirm the IDE is not running and to choose a location, then
 * getPreferencesRoot removes files of earlier plugin installs, checks the plugin directory, copies
 * the jar from the integrations directory and writes the properties, stopping at the first
 * failure. The owner component and chosen installPath are inherited state.
 */
package com.zendeno.frontend.ide.integration;

import com.install4j.api.Util;
import com.zendeno.install.AppPaths;
import com.zendeno.session.AppContext;
import com.zendeno.config.ide.IdeSettings;
import com.zendeno.frontend.FrontendUi;

import java.awt.Component;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import javax.swing.JOptionPane;

/** Installs the ZendeNo plugin into the configuration directory of an
    IntelliJ IDEA installation chosen by the user. */
public class IntelliJIntegration extends IdeIntegrator {
    /**
     * Product codes handled here; the constructor throws for any other value.
     */
    public static final int IDEA13 = 8;
    public static final int IDEA14 = 9;
    public static final int IDEA15 = 10;
    public static final int IDEA16 = 11;

    private static final String IDEA13_JAR = "idea13-zendeno.jar";
    private static final String IDEA14_JAR = "idea14-zendeno.jar";
    private static final String IDEA15_JAR = "idea15-zendeno.jar";
    private static final String IDEA16_JAR = "idea16-zendeno.jar";
    /**
     * Set once in the constructor and used both as the source file name in the integrations
     * directory and as the destination name in the plugin directory.
     */
    private String pluginJarName;

    public IntelliJIntegration(int productCode) {
        super(productCode);
        switch (productCode) {
        case IDEA13:
            pluginJarName = IDEA13_JAR;
            break;
        case IDEA14:
            pluginJarName = IDEA14_JAR;
            break;
        case IDEA15:
            pluginJarName = IDEA15_JAR;
            break;
        case IDEA16:
            pluginJarName = IDEA16_JAR;
            break;
        default:
            throw new RuntimeException("invalid product code");
        }
    }

    @Override
    protected String getLocationDescription() {
        return "config directory (.IntelliJ...)";
    }

    @Override
    protected File getDefaultLocation() {
        // On macOS the config directories are looked for under Library/Application Support in the
        // user's home, elsewhere directly in the home directory.
        if (Util.isMacOS()) {
            return new File(System.getProperty("user.home"), "Library/Application Support");
        } else {
            return new File(System.getProperty("user.home"));
        }
    }

    @Override
    protected File getSavedDirectory() {
        File defaultLocation = getDefaultLocation();
        File defaultConfigDir = new File(defaultLocation, getConfigDirName());
        // If the exact config directory is missing, the entries starting with its name are sorted
        // as strings and the last is taken. Example: for IDEA 15 with ".IntelliJIdea15.1" and
        // ".IntelliJIdea15.2" present, ".IntelliJIdea15.2" is returned; with no match the missing
        // default directory is returned.
        if (!defaultConfigDir.exists()) {
            List<String> list = new ArrayList<String>(Arrays.asList(defaultLocation.list(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return name.startsWith(getConfigDirName());
                }
            })));
            if (list.size() > 0) {
                Collections.sort(list);
                return new File(defaultLocation, list.get(list.size() - 1));
            }
        }
        return defaultConfigDir;
    }

    @Override
    public void attachTo(Component owner) {
        super.attachTo(owner);

        // Either prompt can end the installation before any file is touched.
        if (!confirmNotRunning()) {
            return;
        }
        if (!chooseInstallLocation()) {
            return;
        }
        // Despite its name, this performs the installation itself.
        getPreferencesRoot();
    }

    @Override
    protected String getProductName() {
        switch (productCode) {
        case IDEA13:
            return "IntelliJ IDEA 13";
        case IDEA14:
            return "IntelliJ IDEA 14";
        case IDEA15:
            return "IntelliJ IDEA 15";
        case IDEA16:
            return "IntelliJ IDEA 2016";
        default:
            throw new RuntimeException("Unknown product code: " + productCode);
        }
    }

    @Override
    protected String getIdeName() {
        return "IntelliJ IDEA";
    }

    @Override
    protected IdeSettings getSettingsObject() {
        AppContext appContext = AppContext.getInstance();
        return appContext.getIntegrationSettings().getIntelliJSettings();
    }

    private void getPreferencesRoot() {
        // Old plugin files are removed before the plugin directory is checked, so they are gone
        // even when the installation stops at that check.
        getExecutablePath();
        File pluginDir = getPluginDir();
        if (!pluginDir.isDirectory()) {
            FrontendUi.showMessage(owner, "IDE integration failed", "The directory " + pluginDir.getPath() + " does not exist", JOptionPane.ERROR_MESSAGE);
            return;
        }

        if (!copyPluginJar(pluginDir)) {
            return;
        }
        // The properties are written after the copy; a failure in either step stops before the
        // success message.
        if (!writeProperties(pluginDir)) {
            return;
        }

        FrontendUi.showMessage(owner, "IDE integration succeeded", "The plugin installation was completed successfully.", JOptionPane.INFORMATION_MESSAGE);
    }

    private void getExecutablePath() {
        List<File> directoriesToCheck = new ArrayList<File>();
        // Both the plugin directory and, when the install path has a user directory, its plugins
        // subfolder are cleaned; what each pass collects goes into one list that is passed on at
        // the end.
        collectJarsInDir(getPluginDir(), directoriesToCheck);

        String userDirectory = installPath.getUserDirectory();
        if (userDirectory != null) {
            collectJarsInDir(new File(userDirectory, "plugins"), directoriesToCheck);
        }

        reportUndeletedFiles(directoriesToCheck);
    }

    private File getPluginDir() {
        String installDirectory = installPath.getPath();
        // On macOS the chosen location is itself the plugin directory; elsewhere it is the config
        // directory containing config/plugins.
        if (Util.isMacOS()) {
            return new File(installDirectory);
        } else {
            return new File(installDirectory, "config/plugins");
        }
    }

    private String getConfigDirName() {
        switch (productCode) {
        case IDEA13:
            return ".IntelliJIdea13";
        case IDEA14:
            return ".IntelliJIdea14";
        case IDEA15:
            return ".IntelliJIdea15";
        case IDEA16:
            return ".IntelliJIdea2016";
        default:
            throw new RuntimeException("Unknown product code: " + productCode);
        }
    }

    /**
     * The list includes every versioned jar ever shipped, including the current one, so
     * reinstalling over any older plugin leaves only the new jar. Directories named
     * "ZendeNo_..." are removed as well.
     */
    private List<File> collectJarsInDir(File ideaDir, List<File> directoriesToCheck) {
        // remove previously installed plugin files from the plugin directory
        String jars[] = {
                "zendeno.properties",
                "idea-zendeno.jar",
                "idea3-zendeno.jar",
                "idea4-zendeno.jar",
                "idea5-zendeno.jar",
                "idea6-zendeno.jar",
                "idea7-zendeno.jar",
                "idea8-zendeno.jar",
                "idea9-zendeno.jar",
                "idea10-zendeno.jar",
                "idea11-zendeno.jar",
                "idea12-zendeno.jar",
                IDEA13_JAR,
                IDEA14_JAR,
                IDEA15_JAR,
                IDEA16_JAR,
        };

        deleteNamedFiles(ideaDir, Arrays.asList(jars), directoriesToCheck);

        // list returns null when the directory is missing or not a directory, and then only the
        // named-file deletion has run.
        String dirContent[] = ideaDir.list();
        if (dirContent != null) {
            for (String dir: dirContent) {
                if (dir.startsWith("ZendeNo_")) {
                    deleteChild(ideaDir, dir, directoriesToCheck);
                }
            }
        }
        return directoriesToCheck;
    }

    private boolean copyPluginJar(File pluginDir) {
        // The source jar comes from the integrations directory and keeps its name in the plugin
        // directory.
        File jar = new File(AppPaths.getIntegrationsDir(), pluginJarName);
        File destinationJar = new File(pluginDir, pluginJarName);
        try {
            copyFile(jar, destinationJar);
            return true;
        } catch (IOException ex) {
            // The failure is both printed and shown to the user, and false stops
            // getPreferencesRoot.
            ex.printStackTrace();
            FrontendUi.showMessage(owner, "IDE integration failed", "Cannot copy file\n" + jar + "\nto " + destinationJar, JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }

    @Override
    protected boolean usesShellScript() {
        // Only IDEA 13 forces true here; the other versions take the base class answer.
        switch (productCode) {
        case IDEA13:
            return true;
        }

        return super.usesShellScript();
    }
}
