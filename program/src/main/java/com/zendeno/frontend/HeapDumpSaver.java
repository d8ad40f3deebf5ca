/*
 * Asks the user where to save an HPROF snapshot and offers three checkbox options in the same
 * dialog. The chosen name gets the HPROF extension if it lacks it, its directory is remembered in
 * the settings, and the path is then checked: it must resolve to a canonical file, its directory
 * must exist or be creatable, and that directory must be writable. A file already open in another
 * window reopens the dialog. Otherwise any existing file is deleted and the callback receives the
 * canonical path and the option states, and its result is returned. A cancel or any failed check
 * returns false.
 */
package com.zendeno.frontend;

import com.welneria.framework.gui.filechooser.CheckBoxOption;
import com.welneria.framework.gui.filechooser.FileAccessType;
import com.welneria.framework.gui.filechooser.MultiFileChooser;
import com.zendeno.agent.util.FileUtil;
import com.zendeno.session.AppContext;
import com.zendeno.config.settings.DirectorySettings;

import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Asks the user for the location of an HPROF snapshot and passes
 * the chosen file to a callback.
 */
public class HeapDumpSaver {
  public static final String SAVING_MESSAGE = "Saving HPROF heap dump ...";

  /**
   * The options are static, so every dialog shares the same option objects, and their checked
   * state carries over from one save to the next.
   */
  private static final CheckBoxOption saveLiveOnlyOption =
	  new CheckBoxOption("Save live objects only", true);
  private static final CheckBoxOption customizeOption =
	  new CheckBoxOption("Customize analysis", false);
  private static final CheckBoxOption deobfuscateOption =
	  new CheckBoxOption("Deobfuscate", false);

  private HeapDumpSaver() {
    // This is a static utility class
  }

  public static boolean saveHeapDump(
	  SaveCallback callback,
	  Window parent
  ) {
    AppContext appCfg = AppContext.getInstance();
    DirectorySettings dirSettings = appCfg.getGeneralSettings().getDirectorySettings();
    MultiFileChooser fileChooser = MultiFileChooser.self()
		.setParent(parent)
		.setTitle("Save HPROF snapshot")
		.addFilter(SnapshotFormat.HPROF.getFileFilter())
		.setType(FileAccessType.SAVE)
		.addOption(saveLiveOnlyOption)
		.addOption(customizeOption)
		.addOption(deobfuscateOption)
		.setDirectory(new File(
			dirSettings.getLastDirectory()
		));
    boolean loop;
    do {
      loop = false;
      if (!fileChooser.show()) return false;

      File file = fileChooser.getSingleFile();
      // The test runs on the lowercased name, so "dump.HPROF" is kept as it is, while "dump"
      // becomes "dump" with the extension appended.
      if (!file.getName().toLowerCase().endsWith(SnapshotFormat.HPROF.getExtension())) {
        file = new File(file.getPath() + SnapshotFormat.HPROF.getExtension());
      }
      File directory = file.getParentFile();
      // The directory is stored before any check runs, so a path that is rejected below still
      // becomes the start directory of the next dialog.
      dirSettings.setLastDirectory(directory.getPath());
      appCfg.save();

      File absPath;
      try {
        // The canonical form is the one compared against open files and passed to the callback.
        absPath = file.getCanonicalFile();
      } catch (IOException e) {
        FrontendUi.showMessage(parent, "The selected path is invalid.", null, 0);
        return false;
      }
      // The directory is created first because Files.isWritable returns false for a path that does
      // not exist.
      if (!directory.exists() && !directory.mkdirs()) {
        FrontendUi.showMessage(parent, "The selected directory cannot be created.", null, 0);
        return false;
      }
      if (!Files.isWritable(absPath.getParentFile().toPath())) {
        FrontendUi.showMessage(parent, "The selected path is not writable.", null, 0);
        return false;
      }

      // If this is already open, show a message and start the whole thing again.
      if (FrontendApplication.getInstance().isFileOpen(absPath)) {
        FrontendUi.showMessageLater(parent, "Snapshot file is open",
				"The selected file\n\n" + absPath +
					"\n\nis already opened in another window. " +
					"Please choose a different snapshot.", 0);
        // The loop shows the same chooser again, so the user picks anew with the current options.
        loop = true;
      } else {
        // An existing file is deleted once the choice has passed the checks above.
        if (file.exists()) {
          if (!file.delete()) {
            FrontendUi.showMessage(parent, "The selected file exists and cannot be overwritten.", null, 0);
            return false;
          }
          FileUtil.ensureDeleted(file);
        }
        return callback.onSnapshotChosen(
		  absPath,
          saveLiveOnlyOption.isChecked(),
          customizeOption.isChecked(),
          deobfuscateOption.isChecked(),
		  parent
	    );
      }
    } while (loop);
    return false;
  }

  public interface SaveCallback {

    /**
     * The callback receives the canonical, extension-completed file, which no longer exists when
     * the callback runs.
     */
    boolean onSnapshotChosen(
        File file,
        boolean saveLiveOnly,
        boolean customizeAnalysis,
        boolean deobfuscate,
        Window parent
    );
  }
}
