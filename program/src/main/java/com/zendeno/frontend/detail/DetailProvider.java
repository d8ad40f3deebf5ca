package com.zendeno.frontend.detail;

/**
 * Used for views in the "DetailDialog".
 */
public interface DetailProvider {
  /**
   * Identifies the view. Equal keys let the dialog reuse its cached view.
   */
  public Object getKey();

  public DetailView createView();
}
