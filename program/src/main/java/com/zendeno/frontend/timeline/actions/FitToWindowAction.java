/*
 * Toggles the timeline's fit-to-window flag and applies the zoom state. refresh sets the icon and
 * text to describe what the next toggle will do, and the constructor sets neither, so the action
 * has no name or icon until refresh runs.
 */
package com.zendeno.frontend.timeline.actions;

import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.view.detail.timeline.TimelineView;
import com.zendeno.frontend.view.detail.timeline.ZoomState;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;

public class FitToWindowAction extends AbstractAction
{
  private static final Icon FIT_ICON = FrontendUi.loadImage("zoom_fit_horizontal_16.png");
  private static final Icon CONTINUE_ICON = FrontendUi.loadImage("zoom_continue_16.png");

  private TimelineView view;

  public FitToWindowAction(TimelineView view)
  {
    this.view = view;
  }

  public void actionPerformed(ActionEvent event)
  {
    ZoomState zoomState = view.getZoomState();
    // The flag is flipped first so that apply works with the new mode.
    zoomState.setFitToWindow(!zoomState.isFitToWindow());
    zoomState.apply();
  }

  public void refresh()
  {
    ZoomState zoomState = view.getZoomState();
    if (zoomState.isFitToWindow())
    {
      putValue(SMALL_ICON, CONTINUE_ICON);
      putValue(NAME, "Continue at Fixed Scale");
      putValue(SHORT_DESCRIPTION, "Continue at fixed scale");
    }
    else
    {
      putValue(SMALL_ICON, FIT_ICON);
      putValue(NAME, "Scale To Fit Window");
      putValue(SHORT_DESCRIPTION, "Scale to fit window");
    }

    // Enabled only when the zoom state holds at least one interval; listeners are then notified.
    setEnabled(zoomState.getIntervalCount() > 0);
    zoomState.notifyChanged();
  }
}
