package com.zendeno.frontend.jvmsearch;

/**
 * Where the JVM search looks: the directories JVMs are usually installed in, all local drives, or
 * nowhere (the JVMs are then entered by hand).
 */
public enum SearchMode {
  COMMON_LOCATIONS("Search common locations"),
  LOCAL_HARD_DRIVES("Search all local hard drives"),
  /**
   * NONE gives no roots (getRoots falls to its default), so a search in this mode finds nothing.
   */
  NONE("Do not search, configure JVMs manually");

  private final String label;

  SearchMode(String label) {
    this.label = label;
  }

  @Override
  public String toString() {
    return label;
  }
}
