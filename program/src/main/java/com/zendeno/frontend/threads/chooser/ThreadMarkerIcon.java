/*
 * A ColorIcon whose fill colour is taken from a thread state; the chooser renderer sets the state
 * just before painting a row.
 */
package com.zendeno.frontend.threads.chooser;

import com.welneria.framework.gui.ColorIcon;
import com.zendeno.core.model.ThreadState;

import java.awt.Color;

public class ThreadMarkerIcon extends ColorIcon
{
  public ThreadMarkerIcon(Color fillColor, Color borderColor)
  {
    super(fillColor, borderColor);
  }

  public void setState(ThreadState state)
  {
    setColor(state.getColor());
  }
}
