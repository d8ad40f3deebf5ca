/*
 * A combo box of ThreadStatus values drawn by ThreadStatusRenderer. showAll picks
 * ThreadStatus.CHOOSER_VALUES, otherwise every constant; the no-argument constructor preselects
 * RUNNING from all constants.
 */
package com.zendeno.frontend.threads.chooser;

import com.zendeno.core.settings.profiling.ThreadStatus;

import java.awt.Dimension;

import javax.swing.JComboBox;

public class ThreadStatusComboBox extends JComboBox<ThreadStatus>
{
  public static final String NAME = "threadStatus";

  private static ThreadStatus[] statusesFor(boolean showAll)
  {
    return showAll ? ThreadStatus.CHOOSER_VALUES : ThreadStatus.values();
  }

  public ThreadStatusComboBox()
  {
    this(ThreadStatus.RUNNING, false);
  }

  public ThreadStatus getStatus()
  {
    return (ThreadStatus)getSelectedItem();
  }

  public ThreadStatusComboBox(ThreadStatus preselect, boolean showAll)
  {
    super(statusesFor(showAll));
    setRenderer(new ThreadStatusRenderer());
    setSelectedItem(preselect);
    setName(NAME);
  }

  public boolean selectByName(String statusName)
  {
    ThreadStatus status = ThreadStatus.fromName(statusName);
    // An unknown name leaves the current selection unchanged and returns false.
    if (status == null)
    {
      System.err.println("Could not find thread status with name \"" + statusName + "\"");
      return false;
    }
    else
    {
      setSelectedItem(status);
      return true;
    }
  }

  public Dimension getPreferredSize()
  {
    Dimension dim = super.getPreferredSize();
    // Adds 3 pixels to the width the combo computes for itself.
    dim.width += 3;
    return dim;

  }
}
