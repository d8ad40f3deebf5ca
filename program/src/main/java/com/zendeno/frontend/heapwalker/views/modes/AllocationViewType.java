package com.zendeno.frontend.heapwalker.views.modes;

import com.zendeno.core.data.settings.selection.SelectionType;

/** The views of the heap walker's allocations; a selection in one is made by that view. */
public enum AllocationViewType implements SelectionType {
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
