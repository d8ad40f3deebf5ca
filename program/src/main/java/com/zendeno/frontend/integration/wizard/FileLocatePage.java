/*
 * Abstract wizard page for picking one file or directory, by typing a path, through a browse
 * dialog, or from the console. Subclasses supply the item wording, the dialog filter and selection
 * mode. They may veto a chosen file in acceptFile and hook into the console flow through
 * prepareConsole and finishConsole. An optional FileResolver can replace a chosen file before it
 * is written into the path field, and getSelectedFile reads that field back. Next reaches the base
 * handler only when the path names an existing file.
 */
package com.zendeno.frontend.integration.wizard;

import com.welneria.framework.gui.DialogUtils;
import com.welneria.framework.gui.ExtensionFileFilter;
import com.welneria.framework.gui.HintLabel;
import com.welneria.framework.gui.filechooser.AbstractFileChooser;
import com.welneria.framework.gui.filechooser.FileChooser;
import com.welneria.framework.gui.filechooser.MultiFileChooser;
import com.welneria.framework.gui.filechooser.SelectionMode;
import com.install4j.api.context.UserCanceledException;
import com.install4j.api.screens.Console;
import com.jidesoft.hints.FileIntelliHints;
import com.jidesoft.swing.SelectAllUtils;
import com.zendeno.frontend.FrontendApplication;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.integration.wizard.WizardContext;
import com.zendeno.frontend.integration.wizard.WizardPage;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import net.miginfocom.swing.MigLayout;

public abstract class FileLocatePage extends WizardPage {
  private static final String PLEASE_LOCATE_PREFIX = "Please locate ";
  private static final String BELOW_SUFFIX = " below.";

  /**
   * Static, so the last browse location is shared by every instance of every subclass; it is
   * seeded once from the path field or the working directory and afterwards follows each dialog
   * selection.
   */
  private static File lastDirectory = null;

  private JTextField pathField;
  private JButton browseButton;
  /**
   * Optional; while null, chosen files are used unchanged.
   */
  private FileResolver resolver;

  public FileLocatePage(WizardContext wizardContext, String pageId) {
    super(wizardContext, pageId);
  }

  public void setResolver(FileResolver resolver) {
    this.resolver = resolver;
  }

  public File getSelectedFile() {
    // Built fresh from the trimmed field text on each call, so editing the field after a selection
    // changes the result.
    return new File(pathField.getText().trim());
  }

  public void clearPath() {
    pathField.setText("");
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    Object source = e.getSource();
    if (source == browseButton) {
      openChooser();
    } else if (source == nextButton) {
      // Existence of the trimmed path is the only check for Next; if it fails, a message names the
      // item and focus returns to the field.
      if (getSelectedFile().exists()) {
        super.actionPerformed(e);
      } else {
        FrontendUi.showMessage(getWizardContext(), "Please select a valid " + getItemName(false) + ".", null, JOptionPane.OK_OPTION);
        pathField.requestFocus();
      }
    } else {
      super.actionPerformed(e);
    }
  }

  @Override
  protected String getTitle() {
    return "Locate " + getItemName(true);
  }

  @Override
  protected void initComponents() {
    super.initComponents();

    pathField = new JTextField("");
    pathField.setName("file");
    SelectAllUtils.install(pathField);
    new FileIntelliHints(pathField);
    
    browseButton = DialogUtils.createBrowseButton();
    Dimension dimension = browseButton.getPreferredSize();
    dimension.height = pathField.getPreferredSize().height;
    browseButton.setPreferredSize(dimension);
  }

  @Override
  protected void addListeners() {
    super.addListeners();
    browseButton.addActionListener(this);
  }

  @Override
  public JPanel buildPanel() {
    JPanel panel = new JPanel(new MigLayout("insets 0, wrap", "[grow]", "[]para"));

    panel.add(new HintLabel(PLEASE_LOCATE_PREFIX + getItemLabel(true) + BELOW_SUFFIX), "growx");

    panel.add(pathField, "growx, split");
    panel.add(browseButton, "gapleft 0, wrap");
    return panel;
  }

  protected abstract String getItemName(boolean upper);

  protected abstract String getItemLabel(boolean titleCase);

  protected abstract boolean isLocateMode();

  protected abstract ExtensionFileFilter getFileFilter();

  protected SelectionMode getChooserMode() {
    return SelectionMode.FILES;
  }

  protected boolean acceptFile(File file, Console console) {
    return true;
  }

  private void openChooser() {
    // Only the first browse computes the start directory. In screencast mode with an empty field
    // it is the canonical working directory, otherwise the current field text. If canonicalization
    // fails, it stays null and is computed again on the next browse.
    if (lastDirectory == null) {
      if (pathField.getText().trim().length() == 0 && FrontendApplication.isScreencastMode()) {
        try {
          lastDirectory = new File(".").getCanonicalFile();
        } catch (IOException ex) {
          ex.printStackTrace();
        }
      } else {
        lastDirectory = new File(pathField.getText());
      }
    }

    AbstractFileChooser chooser;
    // Directory mode uses the single-selection FileChooser without a filter; every other mode uses
    // MultiFileChooser with the subclass filter.
    if (getChooserMode() == SelectionMode.DIRECTORIES) {
      chooser = FileChooser.self();
    } else {
      chooser = MultiFileChooser.self().addFilter(getFileFilter());
    }
    chooser.setParent(getWizardContext())
           .setDirectory(lastDirectory)
           .setButtonText("Choose")
           .setFileHidingEnabled(false);
    if (isLocateMode()) {
      chooser.setTitle("Locate " + getItemLabel(false));
    } else {
      chooser.setTitle("Choose " + getItemLabel(false));
    }
    if (chooser.show()) {
      // Only the first selected file is used, even when the multi chooser returns several.
      File file = (File)chooser.iterator().next();
      if (!acceptFile(file, null)) {
        return;
      }
      // The start directory is remembered before resolving, so it follows what the user picked,
      // not what the resolver returns; a picked directory is kept itself, while a file gives its
      // parent.
      lastDirectory = file.isDirectory() ? file : file.getParentFile();

      if (resolver != null) {
        file = resolver.resolve(file, null);
      }
      // A resolver returning null leaves the field unchanged.
      if (file != null) {
        pathField.setText(file.toString());
      }
    }
  }

  @Override
  public boolean runConsole(Console console) throws UserCanceledException {
    prepareConsole(console);

    File file = null;
    // Repeats until a path is accepted, resolved to non-null and exists. An empty answer, a
    // rejection by acceptFile or a null from the resolver simply asks again; only a missing file
    // prints a message.
    do {
      console.println();
      String path = console.askString("Please enter " + getItemLabel(true), null);
      if (path.length() > 0) {
        file = new File(path);
        if (!acceptFile(file, console)) {
          file = null;
        } else {
          if (resolver != null) {
            file = resolver.resolve(file, console);
          }
          if (file != null) {
            if (!file.exists()) {
              console.println("Please select a valid " + getItemName(false));
              file = null;
            } else {
              // Writing the field lets getSelectedFile return the console result just as it does
              // in the GUI.
              pathField.setText(file.toString());
            }
          }
        }
      }
    } while (file == null);

    return finishConsole(console);
  }

  protected void prepareConsole(Console console) {
  }

  protected boolean finishConsole(Console console) throws UserCanceledException {
    return true;
  }

  public interface FileResolver {
    /**
     * Receives the console during console input and null from the browse dialog; returning null
     * rejects the file.
     */
    File resolve(File file, Console console);
  }
}
