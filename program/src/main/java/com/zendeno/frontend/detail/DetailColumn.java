package com.zendeno.frontend.detail;

import com.welneria.framework.gui.BaseAction;
import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.base.DialogHost;

import javax.swing.Icon;

/**
 * Base for a detail column. Subclasses supply visibility, cell text, icon and renderer per view,
 * and copy() returns an independent instance.
 */
public abstract class DetailColumn<F extends DialogHost> implements Cloneable {
  public static final Icon icon = FrontendUi.loadImage("not_available_16.png");

  /*
   * Is this element to be visible for the given view.
   */
  public abstract boolean isVisible(FilterSectionBase<F> view);

  /*
   * The text to display
   */
  public abstract String getText(F view, String forRow);

  /*
   * The icon for the cell
   */
  public abstract Icon getIcon(F view);

  /*
   * The action to render a cell.
   */
  public abstract BaseAction getRenderer(F view);

  /**
   * Returns a new column of the same kind, so each view can hold its own instance.
   */
  public abstract DetailColumn<F> copy();
}
