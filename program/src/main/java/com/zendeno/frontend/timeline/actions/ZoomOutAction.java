/*
 * Zooms the timeline out by raising the zoom state's level by one.
 */
package com.zendeno.frontend.timeline.actions;

import com.zendeno.frontend.FrontendUi;
import com.zendeno.frontend.view.detail.timeline.TimelineView;
import com.zendeno.frontend.view.detail.timeline.ZoomState;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class ZoomOutAction extends AbstractAction
{
  private TimelineView view;

  public ZoomOutAction(TimelineView view)
  {
    this.view = view;
    putValue(NAME, "Zoom Out");
    putValue(SMALL_ICON, FrontendUi.loadImage("zoom_out_16.png"));
    putValue(SHORT_DESCRIPTION, "Zoom out");
  }

  public void actionPerformed(ActionEvent event)
  {
    ZoomState zoomState = view.getZoomState();
    // Raising the level by one is the counterpart of ZoomInAction, for example from 4 to 5.
    zoomState.setZoomLevel(zoomState.getZoomLevel() + 1);
  }
}
