/*
 * Maps a thread status to the swatch colors of a ColorIcon: setStatus picks the matching
 * ThreadStateColors entry, and the ALL case hands over the shared COLORS array instead.
 */
package com.zendeno.frontend.threads.chooser;

import com.welneria.framework.gui.ColorIcon;
import com.zendeno.core.settings.profiling.ThreadStatus;
import com.zendeno.core.model.ThreadStateColors;

import java.awt.Color;

/**
 * Color swatch for a ThreadStatus. ALL shows all four state colors together.
 */
public class ThreadStatusIcon extends ColorIcon
{
  public ThreadStatusIcon(Color fillColor, Color borderColor)
  {
    super(fillColor, borderColor);
  }

  /**
   * Order of the colors given to setColors for ALL; one static array shared by every instance.
   */
  private static final Color[] COLORS = new Color[] {
    ThreadStateColors.NET_IO,
    ThreadStateColors.BLOCKING,
    ThreadStateColors.SLEEPING,
    ThreadStateColors.RUNNING
  };

  public void setStatus(ThreadStatus status)
  {
    // A null status throws a NullPointerException at the switch.
    switch (status)
    {
      case RUNNING:
        setColor(ThreadStateColors.RUNNING);
        break;

      case SLEEPING:
        setColor(ThreadStateColors.SLEEPING);
        break;

      case BLOCKING:
        setColor(ThreadStateColors.BLOCKING);
        break;

      case NET_IO:
        setColor(ThreadStateColors.NET_IO);
        break;

      // Any other constant matches no case and leaves the current colors as they are.
      case ALL:
        setColors(COLORS);
        break;
    }
  }
}
