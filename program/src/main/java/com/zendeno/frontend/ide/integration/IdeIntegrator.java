package com.zendeno.frontend.ide.integration;

import com.welneria.framework.gui.ExtensionFileFilter;
import com.welneria.framework.gui.ProceedCancel;
import com.welneria.framework.gui.filechooser.FileChooser;
import com.welneria.framework.gui.filechooser.MultiFileChooser;
import com.welneria.framework.io.IoUtil;
import com.install4j.api.Util;
import com.zendeno.install.AppPaths;
import com.zendeno.common.Platform;
import com.zendeno.config.ide.IdeSettings;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.integration.FileLines;

import java.awt.Component;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.ListIterator;
import java.util.Properties;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * This class implements functionality common to all IDE integrations
 */
public abstract class IdeIntegrator {
    /**
     * Every file, directory and backup created during an integration gets one numbered child node
     * under this preferences path.
     */
    private static final String PREFS_NODE = "/com/zendeno/integrations/files";
    private static final String KEY_TYPE = "type";
    private static final String KEY_NAME = "name";
    private static final String KEY_ORIGIN = "origin";
    private static final String TYPE_DIR = "dir";
    private static final String TYPE_FILE = "file";
    private static final String TYPE_BACKUP = "backup";

    /**
     * Integration property for the full path to the ZendeNo executable.
     */
    protected static final String PROP_EXECUTABLE = "zendenoExecutable";
    /**
     * Integration property for a timestamp that is updated when the properties file is written.
     */
    protected static final String PROP_TIMESTAMP = "timestamp";
    /**
     * The filename for the properties file that is generated for an IDE plugin.
     */
    protected static final String PROPERTIES_FILE_NAME = "zendeno.properties";

    protected static final String TITLE_FAILED = "IDE integration failed";
    protected static final String TITLE_SUCCEEDED = "IDE integration succeeded";

    /**
     * Product code for the specific product targeted by this instance.
     */
    protected int productCode;
    /**
     * Set by attachTo; the dialogs and the settings object used by the other methods depend on it.
     */
    protected Component owner;
    protected IdeSettings installPath;

    /**
     * Creates an integrator.
     * @param productCode the product code
     */
    public IdeIntegrator(int productCode) {
        this.productCode = productCode;
    }

    /**
     * Forces the recorded file entries to be written to the preferences.
     */
    public void flushPreferences() {
        try {
            getPreferencesRoot().flush();
        } catch (BackingStoreException e) {
        }
    }

    protected abstract String getIdeName();

    protected abstract String getProductName();

    protected abstract IdeSettings getSettingsObject();

    protected abstract String getLocationDescription();

    protected abstract File getDefaultLocation();

    protected boolean confirmNotRunning() {
        return FrontendUi.askEnum(owner, "Close " + getProductName(), "If " + getProductName() + " is currently running, " +
                "please close it before proceeding.", ProceedCancel.PROCEED, ProceedCancel.CANCEL, 2).isProceed();
    }

    /**
     * A message that contains additional information
     * @return a message
     */
    protected String getExtraMessage() {
        return "";
    }

    protected boolean usesAppBundle() {
        return false;
    }

    /**
     * Lets the user choose the installation location
     * @return true if a location has been chosen
     */
    protected boolean chooseInstallLocation() {
        // A null result means the user cancelled the chooser; in that case the stored install path
        // is left unchanged.
        File file = usesAppBundle() ? chooseAppBundle() : chooseDirectory();
        if (file == null) {
            return false;
        }
        if (!validateDirectory(file, false)) {
            return false;
        } else {
            installPath.setPath(file.toString());
            return true;
        }
    }

    protected File chooseDirectory() {
        FileChooser fileChooser = FileChooser.self()
                .setParent(owner)
                .setTitle("Choose " + getProductName() + " " + getLocationDescription())
                .setFileHidingEnabled(false);

        // A saved path is reused only if it still passes silent validation; otherwise the chooser
        // starts at the default location, which may be null.
        File savedDirectory = getSavedDirectory();
        if (savedDirectory != null) {
            fileChooser.setSelectedFile(savedDirectory);
        } else {
            fileChooser.setDirectory(getDefaultLocation());
        }
        if (!fileChooser.show()) {
            return null;
        }
        return fileChooser.getChosenFile();
    }

    protected File chooseAppBundle() {
        MultiFileChooser fileChooser = MultiFileChooser.self()
                .setParent(owner)
                .setTitle("Choose " + getProductName() + " " + getLocationDescription())
                .setFileHidingEnabled(false);
        fileChooser.setFilters(Collections.singletonList(new ExtensionFileFilter(".app", "App Bundle")));

        File savedDirectory = getSavedDirectory();
        if (savedDirectory != null) {
            fileChooser.setSelectedFile(savedDirectory);
        } else {
            fileChooser.setDirectory(getDefaultLocation());
        }
        if (!fileChooser.show()) {
            return null;
        }
        return fileChooser.getSingleFile();
    }

    /**
     * Returns the previously saved installation location
     * @return the directory if it is still valid, null otherwise
     */
    protected File getSavedDirectory() {
        String pathString = installPath.getPath();
        // An empty stored path means no location has been saved yet.
        if (pathString.length() > 0) {
            File dir = new File(pathString);
            if (validateDirectory(dir, true)) {
                return dir;
            }
        }
        return null;
    }

    /**
     * Validates the choosen directory
     * @param dir The directory to be validated
     * @param silent Whether to suppress the error message
     * @return true if the validation succeeded
     */
    protected boolean validateDirectory(File dir, boolean silent) {
        boolean success = dir.exists();
        if (!success) {
            if (!silent) {
                FrontendUi.showMessage(owner, "Directory does not exist",
                        "The directory " + dir.getPath() + "\n" +
                                "does not exist.", 0);
            }
        }
        return success;
    }

    public void attachTo(Component owner) {
        this.owner = owner;
        this.installPath = getSettingsObject();
    }

    /**
     * Ensures that the directory exists
     * @return true if the directory was created or if it exists
     */
    protected boolean ensureDirectory(File dir) {
        if (!dir.exists()) {
            if (!createDirectory(dir)) {
                FrontendUi.showMessage(owner, "Directory creation error",
                        "The directory " + dir.toString() + "\n" +
                                "could not be created.", 0);
                return false;
            }
        }
        return true;
    }

    protected void extractZip(File zipFile, File targetDir) throws IOException {
        ZipFile zf = new ZipFile(zipFile);
        try {
            Enumeration entries = zf.entries();
            while (entries.hasMoreElements()) {
                ZipEntry ze = (ZipEntry) entries.nextElement();
                extractEntry(zf, ze, targetDir, true);
            }
        } finally {
            zf.close();
        }
    }

    /**
     * Directory entries are skipped; parent directories are created on demand, so archives without
     * explicit directory entries still extract.
     */
    protected void extractEntry(ZipFile zipFile, ZipEntry entry, File targetDir, boolean force) throws IOException {
        if (entry.isDirectory()) {
            return;
        }
        String path = entry.getName();
        File targetFile = new File(targetDir, path);
        if (targetFile.exists() && !force) {
            return;
        }

        File parentDir = targetFile.getParentFile();
        // Only directories that are newly created get recorded; directories that already exist are
        // not tracked.
        if (!parentDir.isDirectory()) {
            createDirectory(parentDir);
        }

        InputStream bis = null;
        OutputStream bos = null;

        try {
            bis = new BufferedInputStream(zipFile.getInputStream(entry));
            bos = new BufferedOutputStream(new FileOutputStream(targetFile));
            // The file is recorded before copying, so it stays tracked even if the copy then fails
            // part way.
            recordEntry(targetFile);
            IoUtil.copyStream(bis, bos);
        } finally {
            // Errors while closing are swallowed, so an exception from the copy is the one that
            // propagates.
            try {
                if (bos != null) {
                    bos.close();
                }
                if (bis != null) {
                    bis.close();
                }
            } catch (IOException e) {
            }
        }
    }

    protected void copyFile(File src, File dst) throws IOException {
        IoUtil.copyFile(src, dst);
        recordEntry(dst);
    }

    /**
     * Creates a directory and records it in the preferences
     */
    protected boolean createDirectory(File dir) {
        // mkdirs also creates missing parents, but only the leaf directory is recorded.
        boolean success = dir.mkdirs();
        if (success) {
            recordEntry(dir);
        }
        return success;
    }

    /**
     * Saves a preference record for the given backup file
     */
    protected void recordBackup(File backup) {
        savePreferenceRecord(backup, getPreferencesRoot(), TYPE_BACKUP);
    }

    /**
     * Saves a preference record for the given file or directory
     */
    protected void recordEntry(File entry) {
        String type = entry.isDirectory() ? TYPE_DIR : TYPE_FILE;
        savePreferenceRecord(entry, getPreferencesRoot(), type);
    }

    /**
     * Records are keyed by canonical path, so different spellings of the same file share one
     * record. A SecurityException is ignored silently; any other failure is only printed.
     */
    private void savePreferenceRecord(File file, Preferences pathRoot, String type) {
        try {
            String fileName = file.getCanonicalPath();
            Preferences entryNode = findOrCreateNode(fileName, pathRoot);
            entryNode.put(KEY_TYPE, type);
            entryNode.put(KEY_NAME, fileName);
            // The origin is the parent of the bin directory, which links each record to the
            // installation that created it.
            entryNode.put(KEY_ORIGIN, AppPaths.getBinDir().getParent());
        } catch (SecurityException e) {
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reuses the node whose stored name matches the file. Otherwise it creates node max+1 over the
     * numeric child names; for children "1", "2", "5" the new node is "6". Names that are not
     * numeric are ignored in the count.
     */
    private Preferences findOrCreateNode(String fileName, Preferences pathRoot) throws BackingStoreException {
        String[] nodes = pathRoot.childrenNames();
        int maxCounter = 0;
        for (String node : nodes) {
            Preferences child = pathRoot.node(node);
            if (child.get(KEY_NAME, "").equals(fileName)) {
                return child;
            } else {
                try {
                    maxCounter = Math.max(maxCounter, Integer.parseInt(node));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        return pathRoot.node(String.valueOf(maxCounter + 1));
    }

    private Preferences getPreferencesRoot() {
        // With full admin rights the records go to the system preferences, otherwise to the user
        // preferences, so records made under the other mode are not visible here.
        if (Util.hasFullAdminRights()) {
            return Preferences.systemRoot().node(PREFS_NODE);
        } else {
            return Preferences.userRoot().node(PREFS_NODE);
        }
    }

    private String getExecutablePath() {
        // Called only for its side effect of making sure the application instance exists before
        // the paths are read.
        FrontendApplication.getInstance();
        File bin = AppPaths.getBinDir();
        File fullPath;
        if (Platform.CURRENT.isWindows()) {
            fullPath = new File(bin, "zendeno.exe");
        } else if (Platform.CURRENT.isMacOS()) {
            if (usesShellScript()) {
                fullPath = new File(AppPaths.getBinDir(), "zendeno.sh");
            } else {
                // the app bundle that contains the bin directory
                fullPath = AppPaths.getBinDir().getParentFile().getParentFile().getParentFile().getParentFile();
            }
        } else {
            fullPath = new File(bin, "zendeno");
        }
        return fullPath.toString();
    }

    /**
     * Writes a properties file with the executable path and the current timestamp into the given directory
     * @return true if the file was written to the directory
     */
    protected boolean writeProperties(File dir) {
        File fullPath = new File(dir, PROPERTIES_FILE_NAME);
        try {
            FileOutputStream fos = new FileOutputStream(fullPath);
            // The file is recorded right after it is opened, so it is tracked even if writing the
            // properties fails.
            recordEntry(fullPath);
            Properties properties = new Properties();
            properties.setProperty(PROP_EXECUTABLE, getExecutablePath());
            // The timestamp is epoch milliseconds and changes on every write.
            properties.setProperty(PROP_TIMESTAMP, String.valueOf(Calendar.getInstance().getTimeInMillis()));
            properties.store(fos, null);
            fos.close();
            return true;
        } catch (IOException e) {
            FrontendUi.showMessage(owner, "Write error", "Cannot write properties file:\n" +
                    fullPath.toString(), 0);
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Whether the shell script instead of the app bundle is written as executable on macOS
     * @return false
     */
    protected boolean usesShellScript() {
        return false;
    }

    /**
     * Reads the lines of the given file
     * @return the lines
     */
    @SuppressWarnings({"unchecked"})
    protected List<String> readLines(File file) {
        return FileLines.readLines(file, owner);
    }

    /**
     * Writes the lines to the given file
     * @return true if the file has been successfully written
     */
    @SuppressWarnings({"unchecked"})
    protected boolean writeLines(List<String> lines, File destination) {
        return FileLines.writeLines(lines, destination, owner, null);
    }

    /**
     * Returns the index of the first line that starts with the given prefix, or -1
     */
    protected int indexOfPrefix(List lines, String prefix) {
        // previousIndex right after next gives the index of the line just returned.
        ListIterator iter = lines.listIterator();
        int index = -1;
        while (iter.hasNext()) {
            String line = (String) iter.next();
            if (line.startsWith(prefix)) {
                index = iter.previousIndex();
                break;
            }
        }
        return index;
    }

    /**
     * checks, if a line contains a certain string
     */
    protected boolean containsLine(List<String> lines, String string) {
        for (String line : lines) {
            if (line.contains(string)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Removes all lines that contain a certain string
     */
    protected void removeLinesContaining(List<String> lines, String string) {
        // Lines are removed through the iterator to avoid ConcurrentModificationException; the
        // list must support remove.
        ListIterator<String> iter = lines.listIterator();
        while (iter.hasNext()) {
            String l = iter.next();
            if (l.contains(string)) {
                iter.remove();
            }
        }
    }

    /**
     * shows a standard "this shouldn't have happened" message
     */
    protected void showInternalError() {
        FrontendUi.showMessage(owner, "An internal error has occurred. Please check the error log file.", null, 0);
    }

    /**
     * Reports failed attempts to delete a number of old files that have to be removed
     */
    protected void reportUndeletedFiles(List<File> failedFiles) {
        if (failedFiles.size() > 0) {
            StringBuilder sb = new StringBuilder();
            sb.append("The following old plugin files could not be deleted:\n\n");
            for (File failedFile : failedFiles) {
                sb.append(failedFile.getPath());
                // The tab before each newline is kept in the message text as it stands.
                sb.append("\t\n");
            }
            sb.append("\nPlease delete those files manually, otherwise the IDE integration will not work.");
            FrontendUi.showMessage(owner, "Some files could not be deleted", sb.toString(), 2);
        }
    }

    protected void deleteNamedFiles(File dir, List<String> fileNames, List<File> undeletedFiles) {
        for (String fileName : fileNames) {
            deleteChild(dir, fileName, undeletedFiles);
        }
    }

    protected void deleteChild(File dir, String fileName, List<File> undeletedFiles) {
        File file = new File(dir, fileName);
        deleteFile(file, undeletedFiles);
    }

    protected void deleteFile(File file, List<File> undeletedFiles) {
        // A file that does not exist counts as deleted; only files that exist but fail to delete
        // are collected.
        if (file.exists()) {
            if (!file.delete()) {
                undeletedFiles.add(file);
            }
        }
    }
}
