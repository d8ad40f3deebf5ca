/*
 * Wizard page that asks for the agent installation directory on the remote machine. It can also
 * build an archive holding the agent jar and the native libraries for the remote platform.
 * validateInput checks the directory. When the archive box is ticked, prepareArchive runs its
 * checks and dialogs at once, then schedules a WizardAction that downloads missing libraries
 * through an in-process launcher and writes a zip or tar.gz. The action reports its own errors, so
 * validation can pass before the archive exists. The last output directory is kept in a static
 * field across instances.
 */
package com.zendeno.frontend.integration.wizard;

import com.welneria.framework.gui.DialogOption;
import com.welneria.framework.gui.DialogUtils;
import com.welneria.framework.gui.SwingStyles;
import com.welneria.framework.gui.HintLabel;
import com.welneria.framework.gui.filechooser.FileChooser;
import com.welneria.framework.gui.text.TextInputField;
import com.welneria.framework.io.archive.ArchiveWriter;
import com.welneria.framework.io.archive.TarArchiveWriter;
import com.welneria.framework.io.archive.ZipArchiveWriter;
import com.welneria.framework.wizard.ProgressMonitor;
import com.welneria.framework.wizard.WizardAction;
import com.welneria.framework.wizard.WizardModel;
import com.install4j.api.launcher.ApplicationLauncher;
import com.install4j.runtime.installer.helper.InstallerUtil;
import com.jidesoft.hints.FileIntelliHints;
import com.jidesoft.swing.SelectAllUtils;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.integration.wizard.WizardContext;
import com.zendeno.frontend.integration.wizard.WizardPage;
import com.zendeno.install.AppConfig;
import com.zendeno.install.AppPaths;
import com.zendeno.session.AppContext;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public class RemoteInstallDirPage extends WizardPage {
  private static final String PAGE_ID = RemoteInstallDirPage.class.getName();

  /**
   * Shared by all instances. The first browse sets it from the field or, in screencast mode with
   * an empty field, from the working directory; after that it follows each choice.
   */
  private static File lastArchiveDir = null;

  private JTextField installDirField;
  private JCheckBox archiveCheckBox;
  private JTextField archiveDirField;
  private JButton browseArchiveButton;

  public RemoteInstallDirPage(WizardContext wizardContext) {
    super(wizardContext, PAGE_ID);

    initPage();
  }

  public String getInstallDir() {
    return installDirField.getText().trim();
  }

  public boolean isArchiveRequested() {
    return archiveCheckBox.isSelected();
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    if (e.getSource() == browseArchiveButton) {
      chooseArchiveDir();
    } else {
      super.actionPerformed(e);
    }
  }

  @Override
  public boolean validateInput() {
    // The directory check comes first, so no archive dialog appears while it is empty.
    if (installDirField.getText().trim().length() == 0) {
      requireField("installation directory of ZendeNo or the agent archive on the remote machine", installDirField);
      return false;
    }
    // The archive is prepared only when requested, and any refusal or failed check inside
    // prepareArchive keeps validation from passing.
    if (archiveCheckBox.isSelected()) {
      if (!prepareArchive()) {
        return false;
      }
    }
    return true;
  }

  private boolean prepareArchive() {
    if (archiveDirField.getText().trim().length() == 0) {
      requireField("output directory for the agent archive", archiveDirField);
      return false;
    }

    final AppConfig appConfig = getWizardContext().getAppConfig();
    // The binary name for the remote platform names both the native library folder and the archive
    // file.
    String platformId = appConfig.getBinaryName(getWizardContext().getRemotePlatform().getPlatformId());
    // There are two candidate folders: a sibling of this installation's native bin folder, and a
    // build-specific folder under the data directory. The installation folder wins when it exists;
    // otherwise the data folder is used and is the download target.
    final File nativeDir = new File(AppPaths.getNativeBinDir(false).getParentFile(), platformId);
    final File dataNativeDir = new File(AppPaths.getDataDirectory(false), "libraries/" + FrontendApplication.BUILD_NUMBER + "/bin/" + platformId);
    final File libNativeDir = nativeDir.isDirectory() ? nativeDir : dataNativeDir;
    final boolean libsAvailable = nativeDir.isDirectory() || dataNativeDir.isDirectory();
    if (!libsAvailable) {
      // With neither folder present a download is needed, which the message limits to
      // installer-based setups, detected by the installer file stats.properties.
      if (!InstallerUtil.getInstallerFile("stats.properties").exists()) {
        FrontendUi.showMessage(this, "Profiling libraries not installed",
                               "The required profiling libraries are not installed and " +
                               "ZendeNo has been extracted from an archive\n\n" +
                               "Installation components can only be downloaded if ZendeNo is installed with the installer.", JOptionPane.OK_OPTION);
        return false;
      }

      // Declining the download stops validation, since the archive could not include the native
      // libraries.
      DialogOption option = FrontendUi.askEnum(this, "Confirm download of agent libraries",
                                               "The required native libraries for " + appConfig.getDisplayName() +
                                               " are not present in this installation.\n\n" +
                                               "Do you want to download them now?", DialogOption.YES, DialogOption.NO, JOptionPane.QUESTION_MESSAGE);
      if (!option.isAffirmative()) {
        return false;
      }
    }

    File dir = new File(archiveDirField.getText().trim());
    // The output directory is created before the archive name is built and checked for an existing
    // file.
    dir.mkdirs();
    // For example, a binary name B gives zendeno_agent_B.zip when zip is preferred, and
    // zendeno_agent_B.tar.gz otherwise.
    final File archiveFile = new File(dir, "zendeno_agent_" + platformId + (appConfig.isZipPreferred() ? ".zip" : ".tar.gz"));
    if (archiveFile.exists()) {
      DialogOption option = FrontendUi.askEnum(this, "Confirm overwrite", "The file\n\n" + archiveFile +
                                                                          "\n\nalready exists. Do you want to overwrite it?", DialogOption.YES, DialogOption.NO, JOptionPane.QUESTION_MESSAGE);
      if (!option.isAffirmative()) {
        return false;
      }
    }

    // The download and the archive writing run later as a scheduled action, so prepareArchive
    // returns true once the dialogs are passed. Failures inside the action go through showError
    // and markFailed with this page's name.
    getWizard().schedule(new WizardAction() {
        @Override
        public boolean execute(WizardModel wizardModel) {
          setProgress(0);
          // libsAvailable and libNativeDir were fixed before scheduling, so a download happens
          // only when neither folder existed at validation time, and it then targets the data
          // folder.
          if (!libsAvailable) {
            try {
              if (!downloadNativeLibraries(libNativeDir)) {
                showError("There was an error downloading the native libraries.");
                markFailed(RemoteInstallDirPage.this.getName());
                return false;
              }
            } catch (IOException ex) {
              showError("There was an error downloading the native libraries: " + ex.getMessage());
              markFailed(RemoteInstallDirPage.this.getName());
              return false;
            }
          }
          try {
            writeArchive(archiveFile, libNativeDir);
            return true;
          } catch (IOException ex) {
            showError("There was an error writing the archive: " + ex.getMessage());
            markFailed(RemoteInstallDirPage.this.getName());
            return false;
          }
        }

        @Override
        public boolean isCancellable() {
          return false;
        }
      });

    return true;
  }

  private void writeArchive(File archiveFile, File libNativeDir) throws IOException {
    ProgressMonitor progressMonitor = getWizard().getProgressMonitor();
    progressMonitor.setMessage("Writing archive " + archiveFile + " ...");
    progressMonitor.setDetail("");
    progressMonitor.setIndeterminate(true);

    AppConfig appConfig = getWizardContext().getAppConfig();
    ArchiveWriter archiveWriter;
    if (appConfig.isZipPreferred()) {
      archiveWriter = new ZipArchiveWriter(archiveFile);
    } else {
      // Tar entries carry Unix permission modes, given here in octal: 0755 means read, write and
      // execute for the owner and read and execute for others; 0644 means read and write for the
      // owner and read-only for others.
      archiveWriter = new TarArchiveWriter(archiveFile, new TarArchiveWriter.PermissionProvider() {
        @Override
        public int permissionsFor(String path, boolean isDirectory) {
          // directories and HP-UX libraries are made executable
          if (isDirectory || path.contains("hpux-")) {
            return 0755;
          }
          return 0644;
        }
      });
    }
    // Archive layout: a bin/ entry taken from the agent jar's folder, the jar itself as
    // bin/agent.jar, and the native folder under bin/ with its own name.
    archiveWriter.addEntry(AppPaths.getAgentJar().getParentFile(), "bin/");
    archiveWriter.addEntry(AppPaths.getAgentJar(), "bin/agent.jar");
    archiveWriter.addEntry(libNativeDir, "bin/" + libNativeDir.getName() + "/");
    // Only direct children of the native folder are added; if listFiles returns null because the
    // folder cannot be listed, none are.
    File childFiles[] = libNativeDir.listFiles();
    if (childFiles != null) {
      for (File file : childFiles) {
        String fileName = file.getName();
        int dotIndex = fileName.lastIndexOf('.');
        // The extension after the last dot is compared in lower case, so "run.SH" is skipped and
        // "libagent.so" is added; a name without a dot has an empty extension and is added.
        String extension = dotIndex > -1 ? fileName.substring(dotIndex + 1) : "";
        extension = extension.toLowerCase();
        if (!(extension.equals("exe") || extension.equals("bat") || extension.equals("sh"))) {
          archiveWriter.addEntry(file, "bin/" + libNativeDir.getName() + "/" + fileName);
        }
      }
    }
    // Any IOException from these steps goes to the scheduled action, which reports it and marks
    // the page failed.
    archiveWriter.finish();
  }

  private boolean downloadNativeLibraries(File dir) throws IOException {
    ProgressMonitor progressMonitor = getWizard().getProgressMonitor();
    progressMonitor.setMessage("Downloading native libraries for agent ...");
    progressMonitor.setDetail("");
    progressMonitor.setIndeterminate(true);
    
    // The component id is the folder name up to its first dash, so "linux-x64" gives "linux"; a
    // name without a dash is used whole.
    String componentId = dir.getName();
    int dashIndex = componentId.indexOf('-');
    if (dashIndex > -1) {
      componentId = componentId.substring(0, dashIndex);
    }

    // The one-element array lets the anonymous callback record whether the launcher reported exit
    // value 0.
    final boolean[] exitedOk = new boolean[1];
    // The destination is two levels above the library folder, so for the data folder
    // libraries/<build>/bin/<id> it is libraries/<build>.
    ApplicationLauncher.launchApplicationInProcess("download",
                                                   new String[] {
                                                     "-Vjprofiler.downloadComponentId=" + componentId,
                                                     "-Vjprofiler.componentDestination=" + dir.getParentFile().getParentFile()
                                                   },
                                                   new ApplicationLauncher.Callback() {
                                                     public void exited(int exitValue) {
                                                       exitedOk[0] = exitValue == 0;
                                                     }

                                                     public void prepareShutdown() {
                                                     }
                                                   }, ApplicationLauncher.WindowMode.DIALOG, getOwnerWindow());

    // Success needs both a zero exit value reported through the callback and the library folder
    // existing afterwards.
    return exitedOk[0] && dir.exists();
  }

  @Override
  public String getStepName() {
    return "Remote installation directory";
  }

  @Override
  protected String getTitle() {
    return "Specify the remote installation directory";
  }

  @Override
  protected void initComponents() {
    super.initComponents();

    installDirField = new TextInputField();
    installDirField.setName("installDir");
    // Prefilled with the app config's hint, so the context must already hold an app config when
    // the components are created.
    installDirField.setText(getWizardContext().getAppConfig().getInstallDirHint());

    archiveCheckBox = new JCheckBox("Create archive with profiling agent in the directory:");
    archiveCheckBox.setName("createArchive");
    archiveDirField = new TextInputField();
    archiveDirField.setName("archivePath");
    SelectAllUtils.install(archiveDirField);
    new FileIntelliHints(archiveDirField).setFolderOnly(true);
    
    browseArchiveButton = DialogUtils.createBrowseButton();
  }

  @Override
  protected void addListeners() {
    super.addListeners();

    browseArchiveButton.addActionListener(this);
  }

  @Override
  public JPanel buildPanel() {
    JPanel panel = new JPanel(new MigLayout("insets 0, wrap", "[][grow]", "[]para[]2*para[]para[][]"));

    AppConfig appConfig = getWizardContext().getAppConfig();
    HintLabel descriptionLabel = new HintLabel("The profiling agent must be available on the remote " + appConfig.getDisplayName() + " machine.\n\n" +
                                                     "Please specify the ZendeNo installation directory " +
                                                     " on the remote machine, for example " + "\"" + appConfig.getExamplePath() + "\".");
    panel.add(descriptionLabel, "spanx, growx");
    panel.add(new JLabel("Remote installation directory:"));
    panel.add(installDirField, "growx");
    descriptionLabel = new HintLabel("If ZendeNo is not installed, you can create an archive that contains the profiling agent " +
                                        " and extract it in the above directory.");
    panel.add(descriptionLabel, "spanx, growx");
    panel.add(archiveCheckBox, "spanx");
    // The output field and its browse button are tied by bindToggleEnabled to the archive check
    // box and indented by the inherited indent gap.
    panel.add(SwingStyles.bindToggleEnabled(archiveDirField, archiveCheckBox), "spanx, split, growx, gapleft " + indentGap);
    panel.add(SwingStyles.bindToggleEnabled(browseArchiveButton, archiveCheckBox), "gapleft 0, wrap");

    return panel;
  }

  private void chooseArchiveDir() {
    if (lastArchiveDir == null) {
      // Same start logic as the first browse in FileLocatePage: the field text, or the canonical
      // working directory in screencast mode when the field is empty.
      if (archiveDirField.getText().trim().length() == 0 && FrontendApplication.isScreencastMode()) {
        try {
          lastArchiveDir = new File(".").getCanonicalFile();
        } catch (IOException ex) {
          ex.printStackTrace();
        }
      } else {
        lastArchiveDir = new File(archiveDirField.getText());
      }
    }

    FileChooser chooser = FileChooser.self()
                                     .setParent(getWizardContext())
                                     .setDirectory(lastArchiveDir)
                                     .setTitle("Choose Output Directory For Archive");
    if (chooser.show()) {
      File file = chooser.getChosenFile();
      // The choice is remembered even when it is null, in which case the next browse computes the
      // start directory again.
      lastArchiveDir = file;
      if (file != null) {
        archiveDirField.setText(file.toString());
      }
    }
  }
}
