/*
 * A settings panel for Web Start sessions: a JNLP URL field, the superclass's JRE selector, and a
 * browse button that offers URLs found in the local Java Web Start cache. Browsing runs the cache
 * scan through WaitRunner.callQuietly. The scan walks numbered cache subdirectories and reads a
 * URL from each .idx file. It cuts off any query and keeps those ending in .jnlp or .jarjnlp, then
 * shows them sorted in a list dialog whose choice fills the URL field. Validation requires a
 * non-blank URL and a selected JRE. Saving adds the trimmed URL to what the superclass stores.
 */
package com.zendeno.frontend.sessionsettings;

import com.welneria.framework.gui.DialogUtils;
import com.welneria.framework.gui.ListDialog;
import com.welneria.framework.gui.SwingStyles;
import com.welneria.framework.gui.WaitRunner;
import com.install4j.api.Util;
import com.install4j.api.windows.SpecialFolder;
import com.install4j.api.windows.WinFileSystem;
import com.zendeno.install.PathUtils;
import com.zendeno.session.SessionConfig;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileFilter;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class WebStartSettingsPanel extends SettingsPanel {
    /**
     * The Windows path is relative to the application data folder. The Linux and Mac paths are
     * appended to user.home as strings, hence their leading slash.
     */
    private static final String WINDOWS_CACHE_PATH = "Sun/Java/Deployment/cache/6.0";
    private static final String LINUX_CACHE_PATH = "/.java/.deployment/cache/6.0";
    private static final String MAC_CACHE_PATH = "/Library/Caches/Java/cache/6.0";

    private JButton browseButton;
    private JTextField urlField;

    public WebStartSettingsPanel(SettingsContext context) {
        super(context);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == browseButton) {
            showCachedUrlPicker();
        }
    }

    @Override
    public boolean validateInput() {
        if (urlField.getText().trim().length() == 0) {
            showValidationError("Please enter a URL", urlField);
            return false;
        }
        if (getJreSelector().getSelectedJre() == null) {
            showValidationError("Please select a JRE", getJreSelector().getSelectorComponent());
            return false;
        }
        return true;
    }

    @Override
    public boolean saveSettings(SessionConfig s, boolean validationSucceeded) {
        super.saveSettings(s, validationSucceeded);
        s.setJnlpUrl(urlField.getText().trim());
        return true;
    }

    @Override
    public void loadSettings(SessionConfig s) {
        super.loadSettings(s);
        urlField.setText(s.getJnlpUrl());
    }

    @Override
    protected void createComponents() {
        super.createComponents();
        browseButton = DialogUtils.createBrowseButton();
        // The field starts with a single space until loadSettings replaces it; validation trims,
        // so a lone space counts as empty.
        urlField = new JTextField(" ");
    }

    @Override
    protected void layoutComponents() {
        super.layoutComponents();
        SwingStyles.setTitledBorder(this, "Web Start Settings");
        setLayout(new MigLayout("insets 0, wrap", "[][grow, fill]"));
        add(new JLabel("URL of the JNLP file:"));
        add(createFieldWithButton(urlField, browseButton));
        add(new JLabel("Java VM:"));
        add(getJreSelector());
        if (PathUtils.platformInfo.isMacOs()) {
            add(new JLabel("Note: This must be the default JVM for Web Start applications"), "spanx");
        }
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        browseButton.addActionListener(this);
    }

    @Override
    protected boolean isJvmSelectionEnabled() {
        return true;
    }

    private void showCachedUrlPicker() {
        List<String> cachedUrls = WaitRunner.callQuietly(new Callable<List<String>>() {
            @Override
            public List<String> call() throws Exception {
                return listCachedUrls();
            }
        }, "Scanning Java Web Start cache ...", getParentWindow());
        // The dialog opens even when no URLs were found.
        ListDialog dialog = ListDialog.create(getParentWindow(), cachedUrls, "Select Cached JNLP URL", "Cached Web Start JNLP URLs:", 800, 400);
        dialog.setVisible(true);
        // Cancelling leaves the URL field untouched.
        if (dialog.isCancelled()) {
            return;
        }
        urlField.setText((String) dialog.getSelectedItem());
    }

    private List<String> listCachedUrls() {
        ArrayList<String> allUrls = new ArrayList<>();
        File cacheDirectory = getCacheDirectory();
        // A missing cache directory gives an empty list instead of an error.
        if (cacheDirectory != null && cacheDirectory.exists()) {
            collectCachedUrls(allUrls, cacheDirectory);
        }
        Collections.sort(allUrls);
        return allUrls;
    }

    private File getCacheDirectory() {
        if (PathUtils.platformInfo.isWindows()) {
            File appData = WinFileSystem.getSpecialFolder(SpecialFolder.APPDATA, false);
            // From Vista on, the cache lives in the LocalLow sibling of the roaming folder, so
            // ...\AppData\Roaming becomes ...\AppData\LocalLow; older Windows uses the folder
            // itself.
            if (Util.isAtLeastWindowsVista()) {
                // appData == ...AppData/Roaming
                appData = new File(appData.getParentFile(), "LocalLow");
            }
            return new File(appData, WINDOWS_CACHE_PATH);
        }
        if (PathUtils.platformInfo.isMacOs()) {
            return new File(System.getProperty("user.home") + MAC_CACHE_PATH);
        }
        return new File(System.getProperty("user.home") + LINUX_CACHE_PATH);
    }

    private void collectCachedUrls(List<String> allUrls, File rootDir) {
        // The scan probes subdirectories named 0 through 63 under the cache root and skips any
        // that are missing; only files ending in .idx are read.
        for (int i = 0; i < 64; ++i) {
            File dir = new File(rootDir.getPath() + File.separator + i);
            if (!dir.exists()) continue;
            for (File idxFile : dir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File pathname) {
                    return pathname.getName().endsWith(".idx");
                }
            })) {
                String url = readJnlpUrl(idxFile);
                if (url == null) continue;
                int idx = url.lastIndexOf('?');
                if (idx != -1) {
                    url = url.substring(0, idx);
                }
                // Only URLs ending in .jnlp or .jarjnlp are listed. Duplicates across index files
                // are all kept.
                if (!url.endsWith(".jnlp") && !url.endsWith(".jarjnlp")) continue;
                allUrls.add(url);
            }
        }
    }

    private String readJnlpUrl(File indexFile) {
        try {
            // The file is closed on every path. If closing fails after a read error, that close
            // failure is attached to the read error as suppressed.
            RandomAccessFile randomAccessFile = new RandomAccessFile(indexFile, "r");
            Throwable throwable = null;
            String string = null;
            try {
                // the URL is stored as a UTF string at a fixed offset in the index file
                randomAccessFile.seek(130L);
                // readUTF reads a two-byte length followed by modified UTF-8 bytes, so a short or
                // malformed file throws and ends in the catch below.
                string = randomAccessFile.readUTF();
            } catch (Throwable throwable3) {
                throwable = throwable3;
                throw throwable3;
            } finally {
                if (randomAccessFile != null) {
                    if (throwable != null) {
                        try {
                            randomAccessFile.close();
                        } catch (Throwable throwable2) {
                            throwable.addSuppressed(throwable2);
                        }
                    } else {
                        randomAccessFile.close();
                    }
                }
            }
            return string;
        } catch (Exception ignored) {
            ignored.printStackTrace();
            return null;
        }
    }
}
