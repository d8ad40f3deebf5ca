package com.zendeno.frontend.threads.chooser;

import com.welneria.framework.gui.SwingStyles;
import com.zendeno.core.model.ThreadInfo;
import com.zendeno.core.model.ThreadState;
import com.zendeno.frontend.FrontendUi;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

/**
 * Combo model laid out as the all marker, then each group followed by its threads, with groups
 * sorted by name through the TreeMap. getElementAt also pushes per-row layout flags into the
 * shared renderer.
 */
public class ThreadChooserModel extends AbstractListModel<Object> implements ComboBoxModel<Object>
{
  private TreeMap<String, ThreadGroupItem> groupsByName = new TreeMap<String, ThreadGroupItem>();
  private Map<Long, ThreadGroupItem> groupsById = new HashMap<Long, ThreadGroupItem>();
  private Object selected = ThreadGroupItem.ALL_THREADS_MARKER;
  private ThreadChooserRenderer renderer;
  private ArrayList items;
  /**
   * Starts at 1 for the all marker. It is only a capacity hint and is never decremented.
   */
  private int itemCount = 1;
  private int firstThreadIndex;
  private boolean showAll;
  private Map<ThreadInfo,ThreadState> stateByThread = new HashMap<ThreadInfo,ThreadState>();
  private ThreadInfo highlightedThread;

  public ThreadChooserModel(boolean showAll)
  {
    this.showAll = showAll;
    renderer = new ThreadChooserRenderer(this);
  }

  public boolean isShowAll()
  {
    return showAll;
  }

  public ThreadChooserRenderer getRenderer()
  {
    return renderer;
  }

  public int getFirstThreadIndex()
  {
    return firstThreadIndex;
  }

  public ArrayList getItems()
  {
    return items;
  }

  public void fireChanged()
  {
    fireContentsChanged(this, 0, getSize());
  }

  public Object getSelectedItem()
  {
    return selected;
  }

  /**
   * Listeners are notified on the EDT even when this is called from another thread.
   */
  public void setSelectedItem(Object anItem)
  {
    if (selected != anItem)
    {
      selected = anItem;
      SwingStyles.runOnEdt(new Runnable()
      {
        public void run()
        {
          fireContentsChanged(this, -1, -1);
        }
      });
    }
  }

  public int getSize()
  {
    return items == null ? 0 : items.size();
  }

  public ThreadGroupItem getGroup(String groupName)
  {
    return groupsByName.get(groupName);
  }

  public Object getElementAt(int index)
  {
    List currentItems = this.items;
    if (currentItems == null)
      return null;

    Object o = currentItems.get(index);
    // Rows from the last group's header onward have no trunk line, because no further group
    // follows.
    renderer.setLineHidden(index >= firstThreadIndex);
    if(o instanceof ThreadInfo) {
      boolean lastThread = index == currentItems.size() - 1;
      // A thread is the last child if it is the final row or if the next row is a group.
      boolean lastChild = lastThread || currentItems.get(index + 1) instanceof ThreadGroupItem;
      renderer.setHighlighted(lastChild);
    }

    return o;
  }

  public void clearAll()
  {
    groupsByName.clear();
    groupsById.clear();
    rebuildItems(null);
  }

  /**
   * Adds or replaces the given threads in their groups and rebuilds the item list on the event thread.
   * Threads that are not contained in the given collection are removed from their groups.
   *
   * @param threads the active threads
   */
  public void setThreads(final Collection<ThreadInfo> threads)
  {
    ThreadInfo preselection = null;

    for (ThreadInfo thread : threads)
    {
      ThreadGroupItem groupItem = getOrCreateGroup(thread.getGroupName());
      ThreadInfo superseded = groupItem.addThread(thread);
      // Only new threads grow itemCount, since replacements keep the row count the same.
      if (superseded == null) // the thread did not exist before, insert it
        itemCount++;
      else
      {
        // keep the selection if it pointed to the replaced thread object
        if (getSelectedItem() == superseded)
          preselection = thread;
      }
    }

    for (ThreadGroupItem groupItem : groupsByName.values())
      groupItem.sortThreads();

    if (preselection != null)
      setSelectedItem(preselection);

    FrontendUi.runOnEventThread(new Runnable()
    {
      public void run()
      {
        rebuildItems(threads);
      }
    });
  }

  public ThreadState getStateOf(ThreadInfo thread)
  {
    return stateByThread.get(thread);
  }

  private void rebuildItems(Collection activeThreads)
  {
    ArrayList newItems = new ArrayList(itemCount);
    newItems.add(ThreadGroupItem.ALL_THREADS_MARKER);
    Iterator<ThreadGroupItem> groupIterator = groupsByName.values().iterator();
    int newFirstThreadIndex = 0;

    // A null collection, as from clearAll, leaves only the all marker.
    if (activeThreads != null)
    {
      while (groupIterator.hasNext())
      {
        ThreadGroupItem groupItem = groupIterator.next();
        // Records the header index of the last group. Rows from there on get no trunk line.
        if (!groupIterator.hasNext())
          newFirstThreadIndex = newItems.size();

        newItems.add(groupItem);

        Iterator<ThreadInfo> threadIterator = groupItem.getThreads().iterator();
        while (threadIterator.hasNext())
        {
          ThreadInfo threadInfo = threadIterator.next();

          if (activeThreads.contains(threadInfo))
          {
            newItems.add(threadInfo);
            groupsById.put(threadInfo.getThreadId(), groupItem);
          }
          else
            threadIterator.remove();
        }
      }
    }

    this.items = newItems;
    this.firstThreadIndex = newFirstThreadIndex;
    fireChanged();
  }

  /**
   * Retrieves the group item with the given group name. A new group is created if there is no group with the given name. The group name
   * may be <code>null</code> in which case "&lt;default&gt;" is used.
   *
   * @param groupName the name of the group
   * @return the group item.
   */
  private ThreadGroupItem getOrCreateGroup(String groupName)
  {
    if (groupName == null)
      groupName = "<default>";

    ThreadGroupItem groupItem = groupsByName.get(groupName);
    if (groupItem == null)
    {
      groupItem = new ThreadGroupItem(groupName);
      groupsByName.put(groupName, groupItem);
      itemCount++;
    }

    return groupItem;
  }

  /**
   * Replaces the rows without firing a change event.
   */
  public void setItems(ArrayList items, int firstThreadIndex)
  {
    this.items = items;
    this.firstThreadIndex = firstThreadIndex;
  }

  /**
   * Look up the group of a given thread.
   *
   * @param thread the thread
   * @return the group item or <code>null</code> if the thread is unknown.
   */
  public ThreadGroupItem getGroupOf(ThreadInfo thread)
  {
    return groupsById.get(thread.getThreadId());
  }

  /**
   * Passes every item to the visitor and then calls {@link Visitor#finish()}.
   *
   * @param visitor the visitor to send the registered callbacks to.
   */
  public void visit(Visitor visitor)
  {
    for (Object item : items)
      visitor.visitItem(item);

    visitor.finish();
  }

  public void putState(ThreadInfo thread, ThreadState state)
  {
    stateByThread.put(thread, state);
  }

  public void setHighlightedThread(ThreadInfo thread)
  {
    highlightedThread = thread;
  }

  public ThreadInfo getHighlightedThread()
  {
    return highlightedThread;
  }

  public interface Visitor
  {
    void visitItem(Object item);

    void finish();
  }
}
