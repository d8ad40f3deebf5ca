/*
 * A Swing combo box for picking all threads, one thread group or one thread, backed by a
 * ThreadChooserModel whose renderer it installs whenever that model is set. The chosen entry is
 * handed out as a ThreadSelection, either one stored with setSelection or one wrapped around the
 * current item, and the ValueHolder set/get pair maps onto applySelection and getSelection.
 * selectByName searches the model's flat item order: index 0 is the all-threads entry, and each
 * group is followed by its threads.
 */
package com.zendeno.frontend.threads.chooser;

import com.zendeno.core.model.ThreadInfo;
import com.zendeno.frontend.detail.ValueHolder;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;

public class ThreadChooser extends JComboBox<Object> implements ValueHolder
{
  public static final String NAME = "threadChooser";

  private ThreadSelection selection;

  public ThreadChooser()
  {
    setName(NAME);
    setModel(new ThreadChooserModel(true));
    // The renderer labels the all-threads marker "All thread groups", so the combo's width is
    // sized from that text.
    setPrototypeDisplayValue(ThreadGroupItem.ALL_THREADS_MARKER);
  }

  public void setSelection(ThreadSelection selection)
  {
    this.selection = selection;
  }

  public ThreadSelection getSelection()
  {
    // A selection stored through setSelection wins over the combo's current item until null is
    // stored again.
    return selection == null ? new ThreadSelection(getSelectedItem()) : selection;
  }

  public void applySelection(ThreadSelection selection)
  {
    setSelectedItem(selection.getValue());
  }

  @Override
  public JComponent getComponent()
  {
    return this;
  }

  public void setModel(ComboBoxModel<Object> aModel)
  {
    super.setModel(aModel);

    // Only a ThreadChooserModel brings its own renderer; any other model keeps whatever renderer
    // is already installed.
    if (aModel instanceof ThreadChooserModel)
      setRenderer(((ThreadChooserModel)aModel).getRenderer());
  }

  /**
   * Group names match ignoring case, while thread names must match exactly. With items [ALL, main,
   * t1, t2, pool, t3], selectByName("MAIN", "t2") finds the group at 1, scans from 2 and selects
   * 3. selectByName("main", "t3") stops at the "pool" group and returns false without a message.
   */
  public boolean selectByName(String groupName, String threadName)
  {
    if (groupName == null && threadName == null)
    {
      setSelectedIndex(0);
      return true;
    }

    ComboBoxModel model = getModel();
    int size = model.getSize();
    int index = 1;

    if (groupName != null)
    {
      boolean found = false;
      for (int i = index; i < size; i++)
      {
        Object item = model.getElementAt(i);
        if (item instanceof ThreadGroupItem && ((ThreadGroupItem)item).getName().equalsIgnoreCase(groupName))
        {
          if (threadName == null)
          {
            setSelectedIndex(i);
            return true;
          }

          found = true;
          index = i + 1;
        }
      }

      if (!found)
      {
        System.err.println("Could not find thread group with name \"" + groupName + "\"");
        return false;
      }
    }

    for (int i = index; i < size; i++)
    {
      Object item = model.getElementAt(i);
      if (groupName != null && item instanceof ThreadGroupItem)
        return false;

      if (item instanceof ThreadInfo && ((ThreadInfo)item).getThreadName().equals(threadName))
      {
        setSelectedIndex(i);
        return true;
      }
    }

    System.err.println("Could not find thread with name \"" + threadName + "\"");
    return false;
  }

  @Override
  public void set(Object value)
  {
    applySelection((ThreadSelection)value);
  }

  @Override
  public Object get()
  {
    return getSelection();
  }
}
