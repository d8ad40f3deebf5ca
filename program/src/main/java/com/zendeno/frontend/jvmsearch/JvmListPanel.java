/*
 * Shows a table of JVM entries, each item wrapping a JdkInstall, and converts between JdkInstall
 * lists and table items through setJvms and getJvms. Adding an entry asks for a home directory,
 * checks it with JvmChecker and gives it a name unique among the current entries before appending
 * it. A toolbar search action and showSearchWizard run JvmSearchWizard, which merges its results
 * back into this panel unless cancelled. defaultName and selectedName are plain fields that the
 * wizard's check page updates after merging.
 */
package com.zendeno.frontend.jvmsearch;

import com.welneria.framework.gui.CustomDialog;
import com.welneria.framework.gui.KeyBindings;
import com.welneria.framework.gui.filechooser.FileChooser;
import com.welneria.framework.gui.table.model.ColumnDefinition;
import com.welneria.framework.gui.itemlist.table.ItemTablePanel;
import com.welneria.framework.gui.menu.MenuBuilder;
import com.welneria.framework.naming.UniqueNamer;
import com.welneria.framework.system.JavaLocator;
import com.jidesoft.grid.CellEditorFactory;
import com.jidesoft.grid.CellEditorManager;
import com.zendeno.frontend.jvmsearch.action.SearchAction;
import com.zendeno.install.PathUtils;
import com.zendeno.config.jvm.JdkInstall;
import com.zendeno.config.registry.VmMode;
import com.zendeno.frontend.settings.checks.jvm.JvmChecker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.swing.CellEditor;
import javax.swing.JComponent;
import javax.swing.SwingUtilities;

public class JvmListPanel extends ItemTablePanel<JvmItem> {
  private JComponent owner;
  private boolean addEnabled;
  private boolean buttonVisible;
  private SearchAction searchAction;
  private String defaultName = "";
  private String selectedName = "";

  static {
    // Runs once when the class loads and registers the editors globally with CellEditorManager;
    // the String editor is registered only under StringCellEditor.EDITOR_NAME, while the VmMode
    // editor has no name.
    CellEditorManager.registerEditor(String.class, new CellEditorFactory() {
      public CellEditor create() {
        return new StringCellEditor();
      }
    }, StringCellEditor.EDITOR_NAME);
    CellEditorManager.registerEditor(VmMode.class, new CellEditorFactory() {
      public CellEditor create() {
        return new VmModeCellEditor();
      }
    });
  }

  /**
   * Shared by all panels; it is the chooser's starting folder only when JavaLocator reports no
   * default directory.
   */
  private static File lastDirectory;

  public JvmListPanel(JComponent owner, boolean addEnabled, boolean buttonVisible) {
    super(owner);
    this.owner = owner;
    this.addEnabled = addEnabled;
    this.buttonVisible = buttonVisible;
    // The flags are stored before setupPanel, so they are already set while the panel is built.
    setupPanel();
  }

  /**
   * Replaces every item in the table; each new JvmItem is linked back to this panel, and an empty
   * list clears the table.
   */
  public void setJvms(List<JdkInstall> jvms) {
    List<JvmItem> items = new ArrayList<JvmItem>(jvms.size());
    for (JdkInstall jvm : jvms) {
      items.add(new JvmItem(jvm, this));
    }
    setItems(items);
  }

  /**
   * Collects each item's JdkInstall into a new list in table order, so callers can add to the list
   * without changing the table.
   */
  public List<JdkInstall> getJvms() {
    List<JvmItem> items = getItems();
    List<JdkInstall> jvms = new ArrayList<JdkInstall>(items.size());
    for (JvmItem item : items) {
      jvms.add(item.getJdkInstall());
    }
    return jvms;
  }

  public String getDefaultName() {
    return defaultName;
  }

  public void setDefaultName(String defaultName) {
    this.defaultName = defaultName;
  }

  public String getSelectedName() {
    return selectedName;
  }

  public void setSelectedName(String selectedName) {
    this.selectedName = selectedName;
  }

  @Override
  public ColumnDefinition[] getColumns() {
    return ActionType.values();
  }

  @Override
  public void addEntry() {
    JdkInstall jvm = new JdkInstall();
    String home = browseForJdkHome();
    if (home != null && addJvmIfValid(home, jvm)) {
      appendItem(new JvmItem(jvm, this));
      itemsChanged();
    }
  }

  @Override
  protected void initActions() {
    super.initActions();
    searchAction = new SearchAction(this);
    // Passes this panel's buttonVisible flag to the action as a "buttonVisible" property.
    searchAction.putValue("buttonVisible", buttonVisible);
  }

  @Override
  protected boolean isAddEnabled() {
    return addEnabled;
  }

  @Override
  protected void initToolbar() {
    super.initToolbar();
    KeyBindings.bindAction(1, this, searchAction);
  }

  @Override
  protected void addToolbarActions(MenuBuilder toolbar) {
    super.addToolbarActions(toolbar);
    toolbar.addSeparator(MenuBuilder.DEFAULT_GROUP);
    toolbar.addAction(searchAction, MenuBuilder.DEFAULT_GROUP);
  }

  @Override
  public String getItemName(boolean plural) {
    return plural ? "JVMs" : "JVM";
  }

  @Override
  protected boolean isMoveEnabled() {
    return false;
  }

  /**
   * Returns an absolute path, or null when the dialog is cancelled or the choice is not an
   * existing directory; lastDirectory becomes the parent of the folder the user picked.
   */
  String browseForJdkHome() {
    File lastJdkHome = JavaLocator.getDefaultDirectory();
    FileChooser fileChooser = FileChooser.self().parent(owner)
        .directory(lastJdkHome != null ? lastJdkHome : lastDirectory)
        .title("Choose JDK home directory");
    if (fileChooser.showOpenDialog()) {
      File home = fileChooser.getChosenFile();
      if (home.exists() && home.isDirectory()) {
        lastDirectory = home.getParentFile();
        // On macOS a chosen folder that contains Contents/Home yields that subfolder, so picking
        // /Library/Java/JavaVirtualMachines/x.jdk returns .../x.jdk/Contents/Home.
        if (PathUtils.platformInfo.isMacOs()) {
          File contents = new File(home, "Contents/Home");
          if (contents.exists() && contents.isDirectory()) {
            return contents.getAbsolutePath();
          }
        }
        return home.getAbsolutePath();
      }
    }
    return null;
  }

  /**
   * Sets the home first because JvmChecker inspects it. On success the name is made unique against
   * the entries already in the table; on failure the previous name is restored.
   */
  boolean addJvmIfValid(String home, JdkInstall jvm) {
    String oldName = jvm.getName();
    jvm.setJavaHome(home);
    if (JvmChecker.checkJvm(jvm, owner, false)) {
      UniqueNamer.makeUnique(jvm, getJvms());
      return true;
    }
    jvm.setName(oldName);
    return false;
  }

  public void showSearchWizard() {
    JvmSearchWizard wizard = new JvmSearchWizard(this);
    // The dialog parent is the nearest CustomDialog above owner; it is null when there is none.
    wizard.showDialog((CustomDialog) SwingUtilities.getAncestorOfClass(CustomDialog.class, owner));
    // Results are merged only when the user did not cancel; repaint then shows the rebuilt list.
    if (!wizard.isCancelled()) {
      wizard.applyFoundJvms();
      repaint();
    }
  }
}
