package com.zendeno.frontend.settings2;

import com.welneria.framework.gui.FormPage;
import com.welneria.framework.gui.Orientation;
import com.welneria.framework.gui.RadioSelector;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.base.DialogHost;
import com.zendeno.session.settings.ViewSettings;

import javax.swing.JPanel;

/**
 * Base for modal view-settings dialogs. Controls are loaded from the settings model each time the
 * dialog is shown. They are written back only through isValidToSave.
 */
public abstract class SettingsView<F extends DialogHost> extends FormPage {
  private final static int DEFAULT_WIDTH = -350;
  private final static int DEFAULT_HEIGHT = -400;

  private F window;

  public SettingsView(F window) {
    super(window.getFrame());
    this.window = window;
  }

  @Override
  public void setVisible(boolean flag) {
    // Loading before the dialog becomes visible means the controls already show the current values
    // when it appears. Hiding the dialog loads nothing.
    if (flag) loadSettings();
    super.setVisible(flag);
  }

  /** The settings the dialog edits; subclasses give them here or under getSettings or getModel. */
  public ViewSettings prepareShow() {
    return getSettings();
  }

  public ViewSettings getSettings() {
    return getModel();
  }

  public ViewSettings getModel() {
    return null;
  }

  protected void loadSettings() {
  }

  /**
   * Implementations write control values into the settings model as they validate. Returning false
   * stops the save.
   */
  protected boolean isValidToSave() {
    return true;
  }
  
  /** The title that the dialog names (getViewTitle), else "View settings". */
  @Override
  protected String getInitialTitle() {
    return getViewTitle() != null ? getViewTitle() : "View settings";
  }
  
  /** The window whose views the dialog sets up. */
  public F getWindow() {
    return window;
  }



  @Override
  protected void saveIfValid() {
    // If validation fails, the dialog stays open and the base save never runs.
    if (isValidToSave()) super.saveIfValid();
  }

  @Override
  protected void buildContent() {
    super.buildContent();
    // The help key is bound after the base has built the root pane.
    FrontendUi.enableHelpKey(getRootPane(), getSettingsKey());
  }

  @Override
  protected int getPreferredWidth() {
    return DEFAULT_WIDTH;
  }

  @Override
  protected int getPreferredHeight() {
    return DEFAULT_HEIGHT;
  }
  
  /**
   * Whether a change of these settings changes which nodes a view's tree holds, so that the view
   * builds the tree again rather than reloading what it shows.
   */
  public boolean isRebuildOnChange() {
    return false;
  }

  protected JPanel createHorizontalRow(String title, RadioSelector<?> radioBox) {
    return createRow(title, radioBox, Orientation.HORIZONTAL);
  }
  
  protected JPanel createVerticalRow(String title, RadioSelector<?> radioBox) {
    return createRow(title, radioBox, Orientation.VERTICAL);
  }
  
  private JPanel createRow(String title, RadioSelector<?> radioBox, Orientation orientation) {
    JPanel panel = createTitledPanel(title, orientation);
    radioBox.addTo(panel);
    return panel;
  }
}
