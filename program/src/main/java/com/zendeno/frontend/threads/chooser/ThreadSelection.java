/*
 * Wraps one chooser item (the all-threads marker, a thread or a group) and classifies it into a
 * mode. It then answers which threads or thread ids it covers, a string key, equality and
 * inclusion. In group mode the group's thread list is read at call time, so the results follow
 * later changes to that group. A null result from getThreadIds or getThreads means all threads.
 */
package com.zendeno.frontend.threads.chooser;

import com.zendeno.core.model.ThreadInfo;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class ThreadSelection
{
  private static final int MODE_ALL = 1;
  private static final int MODE_THREAD = 2;
  private static final int MODE_GROUP = 3;

  private int mode;
  private Object value;
  private ThreadInfo thread;
  private ThreadGroupItem group;

  public ThreadSelection(Object value)
  {
    this.value = value;

    // The marker is matched by identity; any other value type, null included, throws.
    if (value == ThreadGroupItem.ALL_THREADS_MARKER)
      mode = MODE_ALL;
    else if (value instanceof ThreadInfo)
    {
      mode = MODE_THREAD;
      thread = (ThreadInfo)value;
    }
    else if (value instanceof ThreadGroupItem)
    {
      mode = MODE_GROUP;
      group = (ThreadGroupItem)value;
    }
    else
      throw new RuntimeException("Unknown selection item: " + value.getClass().getName());
  }

  public Object getValue()
  {
    return value;
  }

  // null stands for all threads
  public Set<Long> getThreadIds()
  {
    switch (mode)
    {
      case MODE_ALL:
        return null;

      case MODE_THREAD:
        return Collections.singleton(thread.getThreadId());

      case MODE_GROUP:
        // The set is sized to the group's current thread count and filled from its list as it
        // stands now.
        Set<Long> res = new HashSet<Long>(group.getThreadCount());
        for (ThreadInfo threadInfo: group.getThreads())
          res.add(threadInfo.getThreadId());

        return res;

      default:
        throw new RuntimeException("Unknown selection mode: " + mode);
    }
  }

  // null stands for all threads
  public Set<ThreadInfo> getThreads()
  {
    switch (mode)
    {
      case MODE_ALL:
        return null;

      case MODE_THREAD:
        return Collections.singleton(thread);

      case MODE_GROUP:
        Set<ThreadInfo> res = new HashSet<ThreadInfo>(group.getThreadCount());
        for (ThreadInfo threadInfo: group.getThreads())
          res.add(threadInfo);

        return res;

      default:
        throw new RuntimeException("Unknown selection mode: " + mode);
    }
  }

  /**
   * Stable key by mode. Example: thread id 42 gives "__zendeno_THREAD_42", and groups are keyed
   * by name.
   */
  public String getKey()
  {
    switch (mode)
    {
      case MODE_ALL:
        return "__zendeno_ALL_THREADS";

      case MODE_THREAD:
        return "__zendeno_THREAD_" + thread.getThreadId();

      case MODE_GROUP:
        // For example, a group named "main" gives "__zendeno_THREADGROUP_main".
        return "__zendeno_THREADGROUP_" + group.getName();

      default:
        throw new RuntimeException("Unknown selection mode: " + mode);
    }
  }

  public String toString()
  {
    switch (mode)
    {
      case MODE_ALL:
        return "All threads";

      case MODE_THREAD:
        return thread.toString();

      case MODE_GROUP:
        return group.getName();

      default:
        throw new RuntimeException("Unknown selection mode: " + mode);
    }
  }

  public boolean equals(Object o)
  {
    if (this == o) return true;
    if (o == null || getClass() != o.getClass()) return false;

    ThreadSelection that = (ThreadSelection) o;

    // Compares the wrapped values: threads by ThreadInfo.equals, groups by name, and the marker by
    // identity.
    if (value != null ? !value.equals(that.value) : that.value != null) return false;

    return true;
  }

  /** Whether the other selection selects the same threads (a call tree view keeps its tree for it). */
  public boolean matches(ThreadSelection other)
  {
    return equals(other);
  }

  /**
   * An all-threads selection includes everything, and a thread selection returns false for every
   * argument. A group selection is true only when the other selection's value equals one of the
   * group's current threads, so it is false for group or marker arguments.
   */
  public boolean includes(ThreadSelection other)
  {
    Object otherValue = other.value;
    switch (mode)
    {
      case MODE_ALL:
        return true;

      case MODE_THREAD:
        return false;

      case MODE_GROUP:
        for (ThreadInfo t: group.getThreads())
          if (t.equals(otherValue))
            return true;
        return false;

      default:
        throw new RuntimeException("Unknown selection mode: " + mode);
    }
  }
}
