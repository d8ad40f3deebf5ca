package com.zendeno.frontend.startcenter;

/**
 * What the start center is opened for: a saved session, a new session of an application server, an
 * attach to a JVM on this computer, or a snapshot. The start center shows the tab that offers it.
 */
public enum StartCenterTab {
  /**
   * Each constant picks the tab the start center shows when it opens.
   */
  OPEN_SESSION,
  APPSERVER,
  LOCAL_ATTACH,
  SNAPSHOT
}
