/*
 * A named thread group holding its threads in a list, plus a map from each thread to its list
 * position, which addThread uses to replace entries in place. ThreadChooserModel adds a batch of
 * threads and then calls sortThreads, which orders them by name, then id, and rebuilds the
 * position map. ALL_THREADS_MARKER is a shared sentinel that the chooser classes compare by
 * identity.
 */
package com.zendeno.frontend.threads.chooser;

import com.zendeno.core.model.ThreadInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ThreadGroupItem implements Comparable
{
  public static final Object ALL_THREADS_MARKER = new Object();

  private static ThreadComparator COMPARATOR = new ThreadComparator();

  private String name;
  private List<ThreadInfo> threads;
  /**
   * Positions are as of the last sortThreads call; adds and removes made since then leave this map
   * unchanged.
   */
  private Map<ThreadInfo, Integer> indexByThread;

  public ThreadGroupItem(String name)
  {
    threads = new ArrayList<ThreadInfo>();
    indexByThread = new HashMap<ThreadInfo, Integer>();
    this.name = name;
  }

  public String getName()
  {
    return name;
  }

  public int getThreadCount()
  {
    return threads.size();
  }

  public List<ThreadInfo> getThreads()
  {
    return threads;
  }

  public ThreadInfo findThread(String name) {
    for(ThreadInfo thread : threads) {
      if(thread.getThreadName().equals(name)) {
        return thread;
      }
    }
    return null;
  }

  /**
   * Returns the thread object stored under the same map key, or null if the thread is new. Under
   * the same name it is swapped in place. A renamed thread has its old entry removed and the new
   * one appended, so it sits at the end until the next sort.
   */
  public ThreadInfo addThread(ThreadInfo thread)
  {
    ThreadInfo superseded = null;
    Integer index = indexByThread.get(thread);
    if(index != null) {
      superseded = threads.get(index);
      if(superseded.getThreadName().equals(thread.getThreadName())) {
        threads.set(index, thread);
        return superseded;
      }
      else {
        // The thread name has changed, that means we need to move the thread
        threads.remove(superseded);
      }
    }
    threads.add(thread);
    return superseded;
  }

  public int compareName(ThreadGroupItem other)
  {
    return name.compareTo(other.name);
  }

  /**
   * Groups are equal, and compareTo orders them, by name alone.
   */
  public boolean equals(Object other)
  {
    if (other != null && other instanceof ThreadGroupItem)
      return ((ThreadGroupItem)other).name.equals(name);
    else
      return false;
  }

  public String toString()
  {
    return name;
  }

  public void sortThreads()
  {
    Collections.sort(threads, COMPARATOR);
    for (int i = 0; i < threads.size(); i++)
    {
      ThreadInfo threadInfo = threads.get(i);
      indexByThread.put(threadInfo, i);
    }
  }

  public int compareTo(Object o)
  {
    return compareName((ThreadGroupItem)o);
  }

  private static class ThreadComparator implements Comparator
  {
    public int compareThreads(ThreadInfo o1, ThreadInfo o2)
    {
      int cmp = o1.getThreadName().compareTo(o2.getThreadName());
      if (cmp == 0)
        cmp = o1.getThreadId().compareTo(o2.getThreadId());

      return cmp;
    }

    public int compare(Object o1, Object o2)
    {
      return compareThreads((ThreadInfo)o1, (ThreadInfo)o2);
    }
  }
}
