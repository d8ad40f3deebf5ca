package com.zendeno.frontend.views.base.calltree2;

import com.zendeno.frontend.calltree2.StatisticsPanel;

/**
 * Statistics panel of a node whose count row is named by the subclass: the title is the row's
 * label (for example "Calls"), the unit is the counted item in the help texts ("calls").
 * Subclasses call activate() once they know whether the panel is available.
 */
public abstract class SelectorBase extends StatisticsPanel
{
  protected abstract String getTitle();

  protected abstract String getUnit();

  protected boolean isAvailable()
  {
    return true;
  }

  /**
   * Lays out the rows.
   */
  protected void activate()
  {
    // Called by the subclass rather than a constructor, so its own fields are set before the rows
    // are laid out.
    initLayout();
  }

  @Override
  protected String singularName()
  {
    return getTitle();
  }

  @Override
  protected String pluralName()
  {
    return getUnit();
  }
}
