/*
 * Zooms the timeline in by lowering the zoom state's level by one.
 */
package com.zendeno.frontend.timeline.actions;

import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.view.detail.timeline.TimelineView;
import com.zendeno.frontend.view.detail.timeline.ZoomState;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ZoomInAction extends AbstractAction
{
  private TimelineView view;

  public ZoomInAction(TimelineView view)
  {
    this.view = view;
    putValue(NAME, "Zoom In");
    putValue(SMALL_ICON, FrontendUi.loadImage("zoom_in_16.png"));
    putValue(SHORT_DESCRIPTION, "Zoom in");
  }

  public void actionPerformed(ActionEvent event)
  {
    ZoomState zoomState = view.getZoomState();
    // In this zoom state a lower level is a closer zoom, for example from 5 to 4.
    zoomState.setZoomLevel(zoomState.getZoomLevel() - 1);
  }
}
