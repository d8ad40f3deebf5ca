/*
 * Selector whose title and unit read "Calls"/"calls" or "Events"/"events", depending on the
 * constructor flag. It activates itself in the constructor because isAvailable() here always
 * returns true.
 */
package com.zendeno.frontend.calltree;

import com.zendeno.frontend.views.base.calltree2.SelectorBase;

public class CallsOrEventsSelector extends SelectorBase
{
  private boolean calls;

  public CallsOrEventsSelector(boolean calls)
  {
    this.calls = calls;
    if (isAvailable())
      activate();
  }

  protected boolean isAvailable()
  {
    return true;
  }

  @Override
  protected String getTitle() {
    return this.calls ? "Calls" : "Events";
  }

  @Override
  protected String getUnit() {
    return this.calls ? "calls" : "events";
  }
}
