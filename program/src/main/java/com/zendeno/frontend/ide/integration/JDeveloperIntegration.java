/*
 * Installs the profiler addin into an IDE installation directory that the user picks. The product
 * code given to the constructor picks the addin zip and the display name. attachTo runs the steps
 * in a fixed order: confirm the IDE is not running, choose the location, check for the extensions
 * directory, extract the addin, write the properties, and report success. Each step stops the
 * sequence on failure, and each failing step shows its own message except the first two, which
 * simply return.
 */
package com.zendeno.frontend.ide.integration;

import com.zendeno.install.AppPaths;
import com.zendeno.session.AppContext;
import com.zendeno.config.ide.IdeSettings;
import com.zendeno.frontend.FrontendUi;

import java.awt.Component;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

import javax.swing.JOptionPane;

public class JDeveloperIntegration extends IdeIntegrator {
    /**
     * Product codes select the addin zip and display name. Unknown codes throw in the constructor.
     */
    public static final int DEVELOPER_10G = 1;

    public static final int DEVELOPER_11G = 2;

    private static final String DEVELOPER_10G_ZIP = "jdeveloper1013-zendeno.zip";

    private static final String DEVELOPER_11G_ZIP = "jdeveloper11g-zendeno.zip";

    /**
     * Set once in the constructor; it names a zip file in the integrations directory, e.g.
     * DEVELOPER_11G gives "jdeveloper11g-zendeno.zip".
     */
    private String zipName;

    public JDeveloperIntegration(int productCode) {
        // The base constructor runs before the code is checked, so an unknown code still reaches
        // it before the exception below.
        super(productCode);
        switch (productCode) {
        case DEVELOPER_10G:
            zipName = DEVELOPER_10G_ZIP;
            break;
        case DEVELOPER_11G:
            zipName = DEVELOPER_11G_ZIP;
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
        // No default location, so the user has to choose the installation directory.
        return null;
    }

    @Override
    public void attachTo(Component owner) {
        super.attachTo(owner);

        // A false result from either check ends the installation here without any further message
        // from this class.
        if (!confirmNotRunning()) {
            return;
        }
        if (!chooseInstallLocation()) {
            return;
        }
        getPreferencesRoot();
    }

    @Override
    protected String getProductName() {
        switch (productCode) {
        case DEVELOPER_10G:
            return "Oracle JDeveloper 10g";
        case DEVELOPER_11G:
            return "Oracle JDeveloper 11g";
        default:
            throw new RuntimeException("Unknown product code: " + productCode);
        }
    }

    @Override
    protected String getIdeName() {
        return "Oracle JDeveloper";
    }

    @Override
    protected IdeSettings getSettingsObject() {
        AppContext appContext = AppContext.getInstance();
        return appContext.getIntegrationSettings().getJDeveloperSettings();
    }

    private void getPreferencesRoot() {
        // A null result means the missing directory has already been reported, so nothing more is
        // shown.
        File extensionsDir = getExecutablePath();
        if (extensionsDir == null) {
            return;
        }

        // Both known versions install the same way; this switch only rejects unknown product
        // codes.
        switch (productCode) {
        case DEVELOPER_10G:
            break;
        case DEVELOPER_11G:
            break;
        default:
            throw new RuntimeException("Unknown product code: " + productCode);
        }

        // The properties go into the same extensions directory, and only after extraction has
        // succeeded, so a failed extraction never leaves a properties file behind.
        if (!extractAddin(extensionsDir)) {
            return;
        }
        if (!writeProperties(extensionsDir)) {
            return;
        }

        FrontendUi.showMessage(owner, "IDE integration succeeded", "The addin installation was completed successfully.", JOptionPane.INFORMATION_MESSAGE);
    }

    private boolean extractAddin(File extensionsDir) {
        if (extensionsDir == null) {
            return false;
        }

        // Everything starting with the addin package name is deleted before extracting, so files
        // of an older addin do not stay beside the new one. Failed deletes are ignored.
        File existingFiles[] = extensionsDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String name) {
                return name.startsWith("com.zendeno.integrations.jdeveloper");
            }
        });

        // delete previously installed addin files
        if (existingFiles != null) {
            for (File f: existingFiles) {
                f.delete();
            }
        }

        // The zip is looked up in the integrations directory each time, so a missing file only
        // shows up as an IOException from extractZip.
        File zip = new File(AppPaths.getIntegrationsDir(), zipName);
        try {
            extractZip(zip, extensionsDir);
            return true;
        } catch (IOException ex) {
            // Any extraction failure is printed and shown to the user, and the false result stops
            // the sequence before the properties are written.
            ex.printStackTrace();
            FrontendUi.showMessage(owner, "IDE integration failed", "Cannot extract file\n" + zip + "\nto " + extensionsDir, JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }

    /**
     * Returns null after telling the user when jdev/extensions is missing, which ends the
     * installation.
     */
    private File getExecutablePath() {
        // The location the user chose in chooseInstallLocation is the IDE root. Choosing
        // "/opt/ide", for example, gives "/opt/ide/jdev/extensions".
        File ideDir = new File(installPath.getPath());
        switch (productCode) {
        case DEVELOPER_10G:
        // Both codes share one layout, so they fall through to the same block.
        case DEVELOPER_11G: {
            String subdir = "jdev/extensions";
            File extensionsDir = new File(ideDir, subdir);
            if (!extensionsDir.isDirectory()) {
                FrontendUi.showMessage(owner, "IDE integration failed", "The directory " + extensionsDir.getPath() + " does not contain " + "a " + subdir + " subdirectory.", JOptionPane.ERROR_MESSAGE);
                return null;
            }
            return extensionsDir;
        }
        default:
            throw new RuntimeException("Unknown product code: " + productCode);
        }
    }
}
