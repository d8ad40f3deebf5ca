package com.zendeno.frontend.ide.integration;

import com.zendeno.config.ide.IdeSettings;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.install.AppPaths;
import com.zendeno.session.AppContext;

import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.util.List;

import javax.swing.JOptionPane;

/**
 * Installs the plugin into a NetBeans installation chosen by the user: the plugin's modules go
 * into a cluster directory of their own in the installation, which is added to the installation's
 * list of clusters (etc/netbeans.clusters).
 */
public class NetBeansIntegration extends IdeIntegrator {
    /** Product codes select the plugin archive and the display name; others throw. */
    public static final int NETBEANS_6 = 1;
    public static final int NETBEANS_7 = 2;
    public static final int NETBEANS_8 = 3;

    /**
     * Used both as the cluster directory's name and as the line added to the clusters file, so the
     * two always agree.
     */
    private static final String CLUSTER_NAME = "zendeno";
    private static final String CLUSTERS_FILE = "etc/netbeans.clusters";

    private final String zipName;

    public NetBeansIntegration(int productCode) {
        super(productCode);
        // An unknown code fails at construction, before any file is touched.
        switch (productCode) {
        case NETBEANS_6:
            zipName = "netbeans6-zendeno.zip";
            break;
        case NETBEANS_7:
            zipName = "netbeans7-zendeno.zip";
            break;
        case NETBEANS_8:
            zipName = "netbeans8-zendeno.zip";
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
    protected String getProductName() {
        switch (productCode) {
        case NETBEANS_6:
            return "NetBeans 6";
        case NETBEANS_7:
            return "NetBeans 7";
        case NETBEANS_8:
            return "NetBeans 8";
        default:
            throw new RuntimeException("Unknown product code: " + productCode);
        }
    }

    @Override
    protected String getIdeName() {
        return "NetBeans";
    }

    @Override
    protected IdeSettings getSettingsObject() {
        return AppContext.getInstance().getIntegrationSettings().getNetBeansSettings();
    }

    /** An installation has the list of its clusters. */
    @Override
    protected boolean validateDirectory(File dir, boolean silent) {
        // The base checks come first. The clusters file then sets a NetBeans installation apart
        // from any other directory, and silent suppresses only the message.
        if (!super.validateDirectory(dir, silent)) {
            return false;
        }
        if (!new File(dir, CLUSTERS_FILE).isFile()) {
            if (!silent) {
                FrontendUi.showMessage(owner, TITLE_FAILED, "The directory " + dir.getPath() + "\n"
                        + "is not a NetBeans installation directory (it has no " + CLUSTERS_FILE + ").", JOptionPane.ERROR_MESSAGE);
            }
            return false;
        }
        return true;
    }

    @Override
    public void attachTo(Component owner) {
        super.attachTo(owner);

        // Declining here or cancelling the choice of location stops before anything is written.
        if (!confirmNotRunning()) {
            return;
        }
        if (!chooseInstallLocation()) {
            return;
        }
        // installPath is read only after chooseInstallLocation returned true.
        File installDir = new File(installPath.getPath());
        File clusterDir = new File(installDir, CLUSTER_NAME);
        // The steps short-circuit in order: the directory exists before the archive is extracted
        // into it, and the cluster is listed only after its files are in place. A failure stops
        // the remaining steps, and the earlier ones are not undone.
        if (!ensureDirectory(clusterDir) || !extractPlugin(clusterDir) || !addCluster(installDir) || !writeProperties(clusterDir)) {
            return;
        }
        FrontendUi.showMessage(owner, TITLE_SUCCEEDED, "The plugin installation was completed successfully.", JOptionPane.INFORMATION_MESSAGE);
    }

    private boolean extractPlugin(File clusterDir) {
        File zip = new File(AppPaths.getIntegrationsDir(), zipName);
        try {
            extractZip(zip, clusterDir);
            return true;
        } catch (IOException ex) {
            // The stack trace goes to standard error, and the user gets a message naming both
            // paths. The false result stops attachTo.
            ex.printStackTrace();
            FrontendUi.showMessage(owner, TITLE_FAILED, "Cannot extract file\n" + zip + "\nto " + clusterDir, JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }

    /** Adds the plugin's cluster to the installation's clusters, once. */
    private boolean addCluster(File installDir) {
        File clustersFile = new File(installDir, CLUSTERS_FILE);
        List<String> lines = readLines(clustersFile);
        // A null list means the file could not be read, so the installation stops without writing
        // it.
        if (lines == null) {
            return false;
        }
        for (String line : lines) {
            // Lines are compared trimmed, so an entry with surrounding spaces still counts. An
            // existing entry leaves the file unchanged on a second install.
            if (line.trim().equals(CLUSTER_NAME)) {
                return true;
            }
        }
        // The new entry is added at the end, and the whole file is written back.
        lines.add(CLUSTER_NAME);
        return writeLines(lines, clustersFile);
    }
}
