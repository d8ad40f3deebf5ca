package com.zendeno.frontend.detail;

/**
 * Used for views in the "DetailDialog".
 */
public interface DetailView {
  /**
   * Receives the provider whose key selected this view.
   */
  public void setData(Object data);

  public void refresh();

}
