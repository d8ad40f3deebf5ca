/*
 * Abstract dialog base for time-axis views, editing the scale-to-fit, bookmark and grid line
 * options of a TimeSettings object. buildContent lays out, from top to bottom, subclass top
 * panels, the Time Axis panel, the bookmark and grid rows, and then subclass bottom panels.
 * loadSettings and isValidToSave touch the same controls that the layout shows. Subclasses supply
 * the settings through getTimeSettings or getGraphSettings and extend the hooks to add their own
 * controls.
 */
package com.zendeno.frontend.settings2;

import com.welneria.framework.gui.RadioSelector;
import com.zendeno.frontend.base.DialogHost;
import com.zendeno.model.view.TimeSettings;
import com.zendeno.session.settings.ViewSettings;
import com.zendeno.model.view.options.BookmarkMode;
import com.zendeno.config.views.options.GridLines;

import javax.swing.JCheckBox;
import javax.swing.JPanel;

public abstract class MonitorSettingsView<F extends DialogHost> extends SettingsView<F> {
  private RadioSelector<GridLines> gridBox;
  private RadioSelector<BookmarkMode> bookmarkBox;
  private JCheckBox scaleToFitBox;

  protected MonitorSettingsView(F window) {
    super(window);
    setTabbed(false);
  }

  @Override
  public ViewSettings prepareShow() {
    return getTimeSettings();
  }

  /**
   * Falls back to getGraphSettings, which returns null here, so a subclass must override one of
   * the two before loadSettings or isValidToSave run.
   */
  protected TimeSettings getTimeSettings() {
    return getGraphSettings();
  }

  protected TimeSettings getGraphSettings() {
    return null;
  }

  // when true, the bookmark and grid line options are left out
  protected boolean isScaleOptionOnly() {
    return false;
  }
  
  /**
   * Only consulted when isScaleOptionOnly is false.
   */
  protected boolean isBookmarkOptionShown() {
    return true;
  }

  @Override
  protected void loadSettings() {
    TimeSettings gridSettings = getTimeSettings();
    if (!isScaleOptionOnly()) {
      gridBox.setSelectedValue(gridSettings.getGridMode());
      if (isBookmarkOptionShown()) bookmarkBox.setSelectedValue(gridSettings.getBookmarkMode());
    }
    scaleToFitBox.setSelected(gridSettings.isScaleToFit());
  }

  @Override
  protected boolean isValidToSave() {
    TimeSettings gridSettings = getTimeSettings();
    if (!isScaleOptionOnly()) {
      gridSettings.setGridMode(gridBox.getSelectedValue());
      if (isBookmarkOptionShown()) gridSettings.setBookmarkMode(bookmarkBox.getSelectedValue());
    }
    gridSettings.setScaleToFit(scaleToFitBox.isSelected());
    // Always true: these controls hold enum selections and a check box, so there is nothing to
    // reject.
    return true;
  }

  @Override
  protected void createComponents() {
    super.createComponents();
    gridBox = new RadioSelector<GridLines>(GridLines.values());
    bookmarkBox = new RadioSelector<BookmarkMode>(BookmarkMode.values());
    scaleToFitBox = new JCheckBox("Scale to fit window");
  }

  @Override
  protected void buildContent() {
    super.buildContent();

    JPanel panel = getFlatPanel();
    addTopPanels(panel);
    panel.add(createTimeAxisPanel());

    if (!isScaleOptionOnly()) {
      if (isBookmarkOptionShown()) panel.add(createHorizontalRow("Show Bookmarks", bookmarkBox));
      panel.add(createHorizontalRow("Grid Lines for Time Axis", gridBox));
    }

    addBottomPanels(panel);
  }
  
  protected void addBottomPanels(JPanel panel) {}

  protected void addTopPanels(JPanel panel) {}

  private JPanel createTimeAxisPanel() {
    JPanel panel = createVerticalPanel("Time Axis");
    panel.add(scaleToFitBox);
    return panel;
  }
}
