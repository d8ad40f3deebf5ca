/*
 * Memory view settings dialog for recorded objects that supplies only its settings key and its
 * view title; all of its controls come from AbstractMemoryViewSettings.
 */
package com.zendeno.frontend.settings2;

import com.zendeno.frontend.FrontendWindow;

public class RecordedObjectsSettings extends AbstractMemoryViewSettings {
  private static final String SETTINGS_KEY = "zendeno.views.memory.recordedObjects.settings";
  
  public RecordedObjectsSettings(FrontendWindow window) {
    super(window);
  }
  
  @Override
  protected String getSettingsKey() {
    return SETTINGS_KEY;
  }
  
  @Override
  protected String getViewTitle() {
    return "Recorded Objects View Settings";
  }
}
