package com.zendeno.frontend.ide.integration;

import com.install4j.api.Util;
import com.zendeno.install.AppPaths;
import com.zendeno.session.AppContext;
import com.zendeno.config.ide.IdeSettings;
import com.zendeno.frontend.FrontendUi;

import java.awt.Component;
import java.io.File;
import java.io.IOException;

/**
 * Integrator for the different Eclipse versions
 */
public class EclipseIntegrator extends IdeIntegrator {
    /**
     * These codes are compared with < and >=, so they must stay in ascending version order; 7 is
     * not used.
     */
    public static final int PRODUCT_ECLIPSE_33 = 6;
    public static final int PRODUCT_ECLIPSE_34 = 8;
    public static final int PRODUCT_ECLIPSE_35 = 9;
    public static final int PRODUCT_ECLIPSE_36 = 10;
    public static final int PRODUCT_ECLIPSE_37 = 11;
    public static final int PRODUCT_ECLIPSE_42 = 12;
    public static final int PRODUCT_ECLIPSE_43 = 13;
    public static final int PRODUCT_ECLIPSE_44 = 14;
    public static final int PRODUCT_ECLIPSE_45 = 15;
    public static final int PRODUCT_ECLIPSE_46 = 16;

    /**
     * Identifier of the plugin, also used as the name of its directory.
     */
    private static final String PLUGIN_ID = "com.zendeno.integrations.eclipse";

    private static final String ZIP_ECLIPSE_33 = "eclipse33-zendeno.zip";
    private static final String ZIP_ECLIPSE_34 = "eclipse34-zendeno.zip";
    private static final String ZIP_ECLIPSE_35 = "eclipse35-zendeno.zip";
    private static final String ZIP_ECLIPSE_36 = "eclipse36-zendeno.zip";
    private static final String ZIP_ECLIPSE_42 = "eclipse42-zendeno.zip";

    private static final String CONFIG_DIR = "configuration/org.eclipse.core.runtime";
    private static final String CONTRIBUTIONS_PREFIX = ".contributions.";
    private static final String CONTRIBUTORS_PREFIX = ".contributors.";
    private static final String CLEAN_START_NOTE = "\n\nIt is advisable to start eclipse with the \"-clean\" command line parameter\nthe first time in order to force eclipse to detect new plugins.";

    /**
     * Name of the plugin archive for the targeted Eclipse version.
     */
    private String zipName;

    public EclipseIntegrator(int productCode) {
        super(productCode);
        // Several versions share one archive: 3.6 and 3.7 use the 3.6 zip, and 4.2 through 4.6 use
        // the 4.2 zip.
        switch (productCode) {
            case PRODUCT_ECLIPSE_33:
                zipName = ZIP_ECLIPSE_33;
                break;
            case PRODUCT_ECLIPSE_34:
                zipName = ZIP_ECLIPSE_34;
                break;
            case PRODUCT_ECLIPSE_35:
                zipName = ZIP_ECLIPSE_35;
                break;
            case PRODUCT_ECLIPSE_36:
            case PRODUCT_ECLIPSE_37:
                zipName = ZIP_ECLIPSE_36;
                break;
            case PRODUCT_ECLIPSE_42:
            case PRODUCT_ECLIPSE_43:
            case PRODUCT_ECLIPSE_44:
            case PRODUCT_ECLIPSE_45:
            case PRODUCT_ECLIPSE_46:
                zipName = ZIP_ECLIPSE_42;
                break;
            default:
                throw new RuntimeException("Unknown product code: " + productCode);
        }
    }

    @Override
    protected String getLocationDescription() {
        return "installation directory";
    }

    @Override
    protected File getDefaultLocation() {
        return null;
    }

    /**
     * checks, if a "plugins" or a "dropins" subdirectory exists
     */
    @Override
    protected boolean validateDirectory(File dir, boolean silent) {
        // A "dropins" directory also counts as valid when "plugins" is missing. App bundles keep
        // both folders under Contents/Eclipse.
        File pluginsDir = usesAppBundle() ? new File(dir, "Contents/Eclipse/plugins") : new File(dir, "plugins");
        if (!pluginsDir.exists() || !pluginsDir.isDirectory()) {
            File dropinsDir = usesAppBundle() ? new File(dir, "Contents/Eclipse/dropins") : new File(dir, "dropins");
            if (!dropinsDir.exists() || !dropinsDir.isDirectory()) {
                if (!silent) {
                    FrontendUi.showMessage(owner, TITLE_FAILED,
                            "The directory " + dir.getPath() + " does not contain " +
                                    "a \"plugins\" or \"dropins\" subdirectory.", 0);
                }
                return false;
            }
        }
        // The base check only tests that the directory exists, so an existing directory without
        // either subfolder fails here.
        return super.validateDirectory(dir, silent);
    }

    @Override
    public void attachTo(Component owner) {
        super.attachTo(owner);

        // Each step stops quietly on cancel or on a failed check, and nothing is installed then.
        if (!confirmNotRunning()) {
            return;
        }

        if (!chooseInstallLocation()) {
            return;
        }

        installIntegration();
    }

    @Override
    protected boolean usesAppBundle() {
        // Only on macOS and only for 4.5 and later is the install location an .app bundle.
        return Util.isMacOS() && productCode >= PRODUCT_ECLIPSE_45;
    }

    @Override
    protected String getProductName() {
        switch (productCode) {
            case PRODUCT_ECLIPSE_33:
                return "Eclipse 3.3";
            case PRODUCT_ECLIPSE_34:
                return "Eclipse 3.4";
            case PRODUCT_ECLIPSE_35:
                return "Eclipse 3.5";
            case PRODUCT_ECLIPSE_36:
                return "Eclipse 3.6";
            case PRODUCT_ECLIPSE_37:
                return "Eclipse 3.7";
            case PRODUCT_ECLIPSE_42:
                return "Eclipse 4.2";
            case PRODUCT_ECLIPSE_43:
                return "Eclipse 4.3";
            case PRODUCT_ECLIPSE_44:
                return "Eclipse 4.4";
            case PRODUCT_ECLIPSE_45:
                return "Eclipse 4.5";
            case PRODUCT_ECLIPSE_46:
                return "Eclipse 4.6";
            default:
                throw new RuntimeException("Unknown product code: " + productCode);
        }
    }

    @Override
    protected String getIdeName() {
        return "Eclipse";
    }

    @Override
    protected IdeSettings getSettingsObject() {
        return AppContext.getInstance().getIntegrationSettings().getEclipseSettings();
    }

    private void installIntegration() {
        String actionSet = "Profile";
        try {
            if (!copyPlugin()) {
                return;
            }
            if (!writeEclipseProperties()) {
                return;
            }
        } catch (IOException e) {
            FrontendUi.showMessage(owner, TITLE_FAILED,
                    "A IOException occurred while installing the " + getProductName() + " plugin:\n" + e.getMessage(), 0);
            return;
        }
        String cleanStartMessage;
        String windowsString;
        // The menu path shown to the user depends on the version, and the hint to start with
        // -clean is dropped for app bundles.
        if (productCode < PRODUCT_ECLIPSE_35) {
            windowsString = "Window->Customize perspective->Command";
            cleanStartMessage = CLEAN_START_NOTE + "\n\nPlease make sure that you use the full eclipse SDK. The ZendeNo " +
                    "integration\ndoes not work with partial eclipse installations.";
        } else if (productCode < PRODUCT_ECLIPSE_45) {
            windowsString = "Window->Customize perspective->Command Groups Availability";
            cleanStartMessage = CLEAN_START_NOTE;
        } else {
            windowsString = "Window->Perspective->Customize Perspective->Action Set Availability";
            cleanStartMessage = usesAppBundle() ? "" : CLEAN_START_NOTE;
        }
        // The cached contribution files are removed only after the plugin and properties are both
        // in place, which pushes Eclipse to rescan its plugins.
        removeContributionFiles();
        FrontendUi.showMessage(owner, TITLE_SUCCEEDED, "The plugin installation was completed successfully.\n" +
                "You might need to enable the \"" + actionSet + "\" actions in " + getProductName() + " under\n\n" + windowsString + cleanStartMessage, 1);
    }

    private File pluginDirectory(File baseDir) {
        File dir;
        if (usesAppBundle()) {
            dir = new File(baseDir, "Contents/Eclipse/dropins");
        } else {
            dir = new File(baseDir, "dropins");
            // Versions before 3.4 always use "plugins", and later ones fall back to it when there
            // is no "dropins" folder. This must resolve the same way in copyPlugin and in
            // writeEclipseProperties, because both call it.
            if (productCode < PRODUCT_ECLIPSE_34 || !dir.exists()) {
                dir = new File(baseDir, "plugins");
            }
        }
        return dir;
    }

    /**
     * Extracts the plugin archive into the plugin directory of the installation
     *
     * @return true if the plugin was successfully extracted
     */
    private boolean copyPlugin() throws IOException {
        File installationDir = new File(installPath.getPath());
        File destDir = pluginDirectory(installationDir);
        File zipFile = new File(AppPaths.getIntegrationsDir(), zipName);
        File pluginDir = new File(destDir, PLUGIN_ID);
        if (!ensureDirectory(pluginDir)) {
            return false;
        }

        extractZip(zipFile, pluginDir);
        return true;
    }

    private boolean writeEclipseProperties() {
        File installationDir = new File(installPath.getPath());
        return writeProperties(new File(pluginDirectory(installationDir), PLUGIN_ID));
    }

    /**
     * Removes the cached contribution files from the Eclipse configuration directory
     */
    private void removeContributionFiles() {
        File configDir = new File(installPath.getPath(), CONFIG_DIR);
        // listFiles returns null when the configuration directory is missing, and the loop is
        // skipped then. Results of the deletes are ignored.
        File[] files = configDir.listFiles();
        if (files != null) {
            for (File file : files) {
                String fileName = file.getName();
                if (file.isFile()) {
                    if (fileName.startsWith(CONTRIBUTIONS_PREFIX) || fileName.startsWith(CONTRIBUTORS_PREFIX)) {
                        file.delete();
                    }
                }
            }
        }
    }
}
