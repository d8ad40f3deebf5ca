package com.zendeno.frontend.heapwalker.views.modes;

public enum AllocationViewType {
  CUMULATED_TREE("Cumulated allocation tree"),
  TREE("Allocation tree"),
  TREE_MAP("Allocation tree map"),
  HOTSPOTS("Allocation hot spots");

  private String label;

  private AllocationViewType(String label) {
    this.label = label;
  }

  @Override
  public String toString() {
    // Returns the display label, so anything rendering the constant shows it.
    return label;
  }
}
