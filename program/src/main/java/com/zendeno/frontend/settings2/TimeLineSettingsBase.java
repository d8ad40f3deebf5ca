/*
 * Abstract monitor settings dialog for time line views that adds a Background radio row to the
 * inherited options. Subclasses supply a TimeLineSettings, which also serves as the TimeSettings,
 * so the background and time axis options are read from and written to one object.
 */
package com.zendeno.frontend.settings2;

import com.welneria.framework.gui.RadioSelector;
import com.zendeno.frontend.FrontendWindow;
import com.zendeno.model.view.TimeLineSettings;
import com.zendeno.model.view.TimeSettings;
import com.zendeno.model.view.options.BackgroundMode;

import javax.swing.JPanel;

public abstract class TimeLineSettingsBase extends MonitorSettingsView<FrontendWindow> {
  private RadioSelector<BackgroundMode> backgroundBox;

  protected TimeLineSettingsBase(FrontendWindow window) {
    super(window);
  }

  protected abstract TimeLineSettings getTimeLineSettings();

  @Override
  protected void loadSettings() {
    super.loadSettings();
    TimeLineSettings settings = getTimeLineSettings();
    backgroundBox.setSelectedValue(settings.getBackgroundMode());
  }

  @Override
  protected boolean isValidToSave() {
    TimeLineSettings settings = getTimeLineSettings();
    settings.setBackgroundMode(backgroundBox.getSelectedValue());
    return super.isValidToSave();
  }

  @Override
  protected void createComponents() {
    super.createComponents();
    backgroundBox = new RadioSelector<BackgroundMode>(BackgroundMode.values());
  }

  @Override
  protected void addBottomPanels(JPanel panel) {
    // MonitorSettingsView.buildContent calls this after the grid line row, so Background is the
    // last row; the empty base hook is not called.
    panel.add(createHorizontalRow("Background", backgroundBox));
  }
  
  @Override
  protected TimeSettings getTimeSettings() {
    return getTimeLineSettings();
  }
}
