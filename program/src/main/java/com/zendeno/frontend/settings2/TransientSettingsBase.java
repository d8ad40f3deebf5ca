/*
 * Settings dialog base with a changed flag that subclasses set through setChanged and callers read
 * through isChanged.
 */
package com.zendeno.frontend.settings2;

import com.zendeno.frontend.FrontendWindow;
import com.zendeno.frontend.settings.view.TransientSettings;

public abstract class TransientSettingsBase extends SettingsView<FrontendWindow> implements TransientSettings {
  private boolean dirty;

  protected TransientSettingsBase(FrontendWindow window) {
    super(window);
  }

  @Override
  public void setVisible(boolean flag) {
    // Cleared before super.setVisible, which calls loadSettings, so any setChanged(true) made
    // while loading survives.
    if (flag) dirty = false;
    super.setVisible(flag);
  }

  public boolean isChanged() {
    return dirty;
  }

  public void setChanged(boolean dirty) {
    this.dirty = dirty;
  }
}
