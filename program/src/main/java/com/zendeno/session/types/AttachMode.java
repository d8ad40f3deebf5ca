/*
 * Two attach modes, each with a label returned by toString, an icon path and a description;
 * SessionType groups its constants by these modes.
 */
package com.zendeno.session.types;

public enum AttachMode {
  ATTACH("Attach", "attached_24.png", "Attach to an already running JVM and profile it"),
  LAUNCH("Launch", "launch_24.png", "Launch a new JVM and profile it");

  private String label;
  private String iconPath;
  private String description;

  AttachMode(String label, String iconPath, String description) {
    this.label = label;
    this.iconPath = iconPath;
    this.description = description;
  }

  public String getDescription() {
    return description;
  }

  @Override
  public String toString() {
    return label;
  }

  public String getIconPath() {
    return iconPath;
  }
}
