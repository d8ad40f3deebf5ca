/*
 * Final wizard page: it shows the found JVMs in its own JvmListPanel, with adding and the search
 * button disabled, so the user can rename or remove them. On finish, applyResults merges them into
 * the outer panel's list. Entries are matched by Java home: an existing entry takes the found data
 * but keeps its custom name, and unmatched ones are appended. The outer panel's selected name, and
 * possibly its default name, are then pointed at the JVM named by searchName.
 */
package com.zendeno.frontend.jvmsearch.page;

import com.welneria.framework.gui.HintLabel;
import com.zendeno.frontend.jvmsearch.JvmListPanel;
import com.zendeno.frontend.jvmsearch.JvmSearchWizard;
import com.zendeno.config.jvm.JdkInstall;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * Final page: The user can check the list of found JVMs.
 */
public class CheckJvmsPage extends WizardPage {
  private final static String PAGE_ID = CheckJvmsPage.class.getName();

  /**
   * The inner table the user edits; listPanel is the outer panel that receives the merge.
   */
  private JvmListPanel jvmList;
  private List<JdkInstall> foundJvms;
  private String searchName;
  private JvmListPanel listPanel;

  public CheckJvmsPage(JvmSearchWizard wizard, JvmListPanel listPanel) {
    super(wizard, PAGE_ID);
    this.listPanel = listPanel;
    foundJvms = new ArrayList<JdkInstall>();
    initPage();
  }

  /**
   * The page keeps the given list and shows it in the inner table.
   */
  public void setResults(List<JdkInstall> foundJvms, String searchName) {
    this.foundJvms = foundJvms;
    this.searchName = searchName;

    jvmList.setJvms(this.foundJvms);
  }

  public void applyResults() {
    // existingJvms is grown by mergeJvm, so the name lookups that follow also see newly appended
    // JVMs.
    List<JdkInstall> existingJvms = listPanel.getJvms();
    List<JdkInstall> newJvms = jvmList.getJvms();
    for (JdkInstall newJvm : newJvms) {
      mergeJvm(newJvm, existingJvms);
    }
    // An empty searchName skips name handling. A null one finds no match, because equals(null) is
    // false.
    if (!"".equals(searchName)) {
      JdkInstall found = findJvmByName(searchName, existingJvms);
      if (found != null) {
        String newName = resolveName(found, existingJvms);
        listPanel.setSelectedName(newName);
        // The default moves only when the current default name matches no entry after the merge.
        if (findJvmByName(listPanel.getDefaultName(), existingJvms) == null) {
          // the default is not yet valid; set the new JVM
          listPanel.setDefaultName(newName);
        }
      } else {
        // Example: searchName "Java 8" exists only in the inner list at /opt/jdk8, and an existing
        // entry with that home is named "jdk8"; resolveName returns "jdk8".
        found = findJvmByName(searchName, newJvms);
        if (found != null) {
          String newName = resolveName(found, existingJvms);
          listPanel.setSelectedName(newName);
        }
      }
    }
    // Rebuilds the outer table from the merged list.
    listPanel.setJvms(existingJvms);
  }

  /**
   * Prefers the name of an existing entry with the same home, because mergeJvm kept that entry's
   * custom name; otherwise it uses the found JVM's own display name.
   */
  private String resolveName(JdkInstall jvm, Collection<JdkInstall> existingJvms) {
    String name = findNameByHome(jvm.getJavaHome(), existingJvms);
    if (name != null) {
      return name;
    }
    return jvm.getDisplayName();
  }

  private String findNameByHome(String home, Collection<JdkInstall> existingJvms) {
    for (JdkInstall jdkInstall : existingJvms) {
      // Homes are compared as exact strings, so two different spellings of the same directory
      // count as different JVMs.
      if (jdkInstall.getJavaHome().equals(home)) {
        return jdkInstall.getDisplayName();
      }
    }
    return null;
  }

  private JdkInstall findJvmByName(String jvmName, List<JdkInstall> existingJvms) {
    for (JdkInstall jvm : existingJvms) {
      if (jvm.getDisplayName().equals(jvmName)) {
        return jvm;
      }
    }
    return null;
  }

  /**
   * Only the first entry with a matching home is updated.
   */
  private void mergeJvm(JdkInstall newJvm, List<JdkInstall> existingJvms) {
    // replace existing entry with same home dir
    for (JdkInstall existingJvm : existingJvms) {
      if (existingJvm.getJavaHome().equals(newJvm.getJavaHome())) {
        String oldName = existingJvm.getCustomName();
        existingJvm.copyFrom(newJvm);
        existingJvm.setCustomName(oldName);
        return;
      }
    }
    existingJvms.add(newJvm);
  }

  @Override
  protected String getTitle() {
    return "Check found Java virtual machines";
  }

  @Override
  protected void initControls() {
    super.initControls();
    // The wizard is the owner, and the false flags hide adding and the search button.
    jvmList = new JvmListPanel(getWizardModel(), /* addEnabled */ false, /* buttonVisible */ false);
    backButton.setVisible(false);
    // As the last page it offers Finish but not Next.
    nextButton.setEnabled(false);
    finishButton.setEnabled(true);
  }

  @Override
  protected JPanel buildPanel() {
    JPanel panel = new JPanel(new MigLayout("insets 0, wrap", "[grow]", "[]para[grow]"));
    panel.add(new HintLabel("Please check the found JVMs which are displayed below and name them appropriately. On finishing the dialog they will be merged into the existing list of JVMs."), "growx");
    panel.add(jvmList, "grow");
    return panel;
  }
}
