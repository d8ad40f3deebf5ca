/*
 * Reports thread blocking to native code: sleeps are bracketed by handleSleep calls, and a park on
 * an object is reported as a contended enter with the owning thread when the object's class has a
 * Thread-typed owner field, otherwise as a wait, with __ejt_parkExit ending either state. Owner
 * fields are found by reflection and cached per exact runtime class in a concurrent map, which
 * prepare can fill ahead of time.
 */
package com.zendeno.agent;

import java.lang.reflect.Field;
import java.security.AccessController;
import java.security.PrivilegedAction;
import java.util.concurrent.ConcurrentHashMap;

public class LockManager {
  /**
   * Keyed by exact runtime class; values are never null, and an info whose ownerField is null
   * marks a class already searched without success.
   */
  private static ConcurrentHashMap<Class, OwnerFieldInfo> classToOwnerFieldInfo
    = new ConcurrentHashMap<Class, OwnerFieldInfo>();

  private static native void registerContendedEnter(Thread t, Thread owner, Object parameter);

  public static native void registerWait(Thread t, Object parameter);

  private static native void finished(Thread t);

  public static native void handleSleep(Thread t, boolean sleep);

  /**
   * The finally block reports the end of the sleep even when Thread.sleep is interrupted.
   */
  public static void __ejt_sleep(long millis) throws InterruptedException {
    Thread currentThread = Thread.currentThread();
    try {
      handleSleep(currentThread, true);
      Thread.sleep(millis);
    }
    finally {
      handleSleep(currentThread, false);
    }
  }

  public static void __ejt_parkEnter(Object parameter) {
    // A null parameter, or a class with no usable owner field, is reported as a wait; the owner
    // read from the field may itself be null.
    Field ownerField = getOwnerField(parameter);
    if (ownerField != null) {
      registerContendedEnter(Thread.currentThread(), getOwner(parameter, ownerField), parameter);
    }
    else {
      registerWait(Thread.currentThread(), parameter);
    }
  }

  public static void __ejt_parkExit(Object parameter) {
    // The parameter is unused; only the thread is reported.
    finished(Thread.currentThread());
  }

  static void prepare() {
    try {
      // Caches owner fields for the common lock classes ahead of time; one missing lock class
      // aborts the rest of this method, while missing synchronizer classes below are skipped.
      getOwnerFieldForClass(Class.forName("java.util.concurrent.locks.ReentrantLock$FairSync"));
      getOwnerFieldForClass(Class.forName("java.util.concurrent.locks.ReentrantLock$NonfairSync"));
      getOwnerFieldForClass(Class.forName("java.util.concurrent.locks.ReentrantReadWriteLock$FairSync"));
      getOwnerFieldForClass(Class.forName("java.util.concurrent.locks.ReentrantReadWriteLock$NonfairSync"));

      // these synchronizers have no owner thread, they share an empty info
      OwnerFieldInfo ownerFieldInfo = new OwnerFieldInfo();
      // Because lookups use the exact runtime class, each entry applies only to objects of
      // precisely that class, not to its subclasses.
      putIfClassExists("java.util.concurrent.CountDownLatch$Sync", ownerFieldInfo);
      putIfClassExists("java.util.concurrent.FutureTask$Sync", ownerFieldInfo);
      putIfClassExists("java.util.concurrent.Semaphore$FairSync", ownerFieldInfo);
      putIfClassExists("java.util.concurrent.Semaphore$NonfairSync", ownerFieldInfo);
      putIfClassExists("java.util.concurrent.SynchronousQueue$Node", ownerFieldInfo);
      putIfClassExists("java.util.concurrent.SynchronousQueue$Node", ownerFieldInfo);
      putIfClassExists("java.util.concurrent.locks.AbstractQueuedSynchronizer", ownerFieldInfo);
      putIfClassExists("java.util.concurrent.locks.AbstractQueuedSynchronizer$ConditionObject", ownerFieldInfo);
      putIfClassExists("java.util.concurrent.locks.AbstractQueuedLongSynchronizer", ownerFieldInfo);
      putIfClassExists("java.util.concurrent.locks.AbstractQueuedLongSynchronizer$ConditionObject", ownerFieldInfo);

      putIfClassExists("java.util.concurrent.SynchronousQueue$TransferStack", ownerFieldInfo);
      putIfClassExists("java.util.concurrent.SynchronousQueue$TransferQueue", ownerFieldInfo);

      putIfClassExists("java.util.concurrent.Exchanger$Node", ownerFieldInfo);
    }
    catch (ClassNotFoundException e) {
    }
  }
  
  private static void putIfClassExists(String className, OwnerFieldInfo ownerFieldInfo) {
    try {
      classToOwnerFieldInfo.put(Class.forName(className), ownerFieldInfo);
    }
    catch (ClassNotFoundException e) {
    }
  }

  private static Thread getOwner(Object lock, Field ownerField) {
    if (ownerField != null) {
      try {
        // An inaccessible field yields a null owner instead of an error.
        return (Thread)ownerField.get(lock);
      }
      catch (IllegalAccessException e) {
        return null;
      }
    }
    return null;
  }

  private static Field getOwnerField(Object lock) {
    if (lock == null) {
      return null;
    }

    OwnerFieldInfo ownerFieldInfo = getOwnerFieldForClass(lock.getClass());
    return ownerFieldInfo.ownerField;
  }

  private static OwnerFieldInfo getOwnerFieldForClass(final Class clazz) {
    // Two threads missing on the same class may both search; the later put overwrites an
    // equivalent result.
    OwnerFieldInfo ownerFieldInfo = classToOwnerFieldInfo.get(clazz);
    if (ownerFieldInfo == null) {
      // Runs privileged so setAccessible can succeed under a security manager; a result without a
      // field is cached too, so later lookups skip the search.
      ownerFieldInfo = (OwnerFieldInfo)AccessController.doPrivileged(new PrivilegedAction() {
        public OwnerFieldInfo find() {
          return findOwnerField(clazz);
        }

        public Object run() {
          return find();
        }
      });
      classToOwnerFieldInfo.put(clazz, ownerFieldInfo);
    }
    return ownerFieldInfo;
  }

  private static OwnerFieldInfo findOwnerField(Class clazz) {
    OwnerFieldInfo ownerFieldInfo = new OwnerFieldInfo();

    // walk up the class hierarchy looking for a Thread-typed owner field
    Class currentClass = clazz;
    // Each step tries owner, then exclusiveOwnerThread, as fields declared on the current class,
    // climbing to the superclass only when neither exists; a wrongly typed match makes getField
    // return null, ending the walk without trying the other name or any superclass.
    while (ownerFieldInfo.ownerField == null && currentClass != null) {
      try {
        currentClass = getField(currentClass, ownerFieldInfo, "owner");
      }
      catch (NoSuchFieldException e1) {
        try {
          currentClass = getField(currentClass, ownerFieldInfo, "exclusiveOwnerThread");
        }
        catch (NoSuchFieldException e2) {
          currentClass = currentClass.getSuperclass();
        }
      }
    }

    return ownerFieldInfo;
  }

  private static Class getField(Class clazz, OwnerFieldInfo ownerFieldInfo, String fieldName) throws NoSuchFieldException {
    // getDeclaredField ignores superclasses, which is why findOwnerField walks them itself.
    ownerFieldInfo.ownerField = clazz.getDeclaredField(fieldName);
    if (ownerFieldInfo.ownerField.getType() != Thread.class) {
      ownerFieldInfo.ownerField = null;
      return null;
    }
    try {
      ownerFieldInfo.ownerField.setAccessible(true);
    }
    catch (SecurityException e) {
      ownerFieldInfo.ownerField = null;
      return null;
    }
    return clazz;
  }

  /**
   * Mutable holder so getField can hand back the field while returning the class where it stopped.
   */
  private static class OwnerFieldInfo {
    Field ownerField;
  }
}
