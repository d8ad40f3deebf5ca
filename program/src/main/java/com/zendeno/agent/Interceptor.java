/*
 * Keeps a static registry from integer probe ids to ProbeSpec entries, hands probe definitions and
 * reflective handles to their fields to native code, and routes enter, exit and throw callbacks to
 * each probe's InterceptionListener. registerProbes reuses the id of any equal probe already
 * registered, numbers new ones from nextId, and swaps in a fresh registry. Native code calls
 * isInterceptedClass back through the Method it is given. The enabled flag gates only the three
 * dispatch methods.
 */
package com.zendeno.agent;

import com.zendeno.agent.probe.ProbeHandler;
import com.zendeno.agent.util.AnnotatedClassInfo;
import com.zendeno.agent.util.ClassNameMap;
import com.zendeno.agent.util.collections.primitive.IndexedRegistry;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class Interceptor {
  private static boolean enabled = true;
  /**
   * Replaced as a whole by registerProbes rather than changed in place; each reader uses whichever
   * instance the field holds at its get.
   */
  private static IndexedRegistry<ProbeSpec> registry = new IndexedRegistry<ProbeSpec>();
  /**
   * Only ever incremented, so each id drawn here is handed out once.
   */
  private static int nextId = 1;

  private static native void registerInterceptionAnnotations0(ProbeSpec[] probes, Field classDescField, Field includeSubclassesField,
    Field isProbeActiveField, Field isRecursiveField, Field probeIdField, Class<Interceptor> interceptorClass,
    Method isInterceptedClassMethod);

  private static native void addAnnotatedClassNames0(Method mergeClass, ClassNameMap<AnnotatedClassInfo> includedClasses,
                                                     ClassNameMap<AnnotatedClassInfo> excludedClasses,
                                                     ClassNameMap<AnnotatedClassInfo> excludedPackages,
                                                     ByteBuffer temporaryBuffer, int temporaryBufferSize,
                                                     Method lookupMethod);

  public static void setEnabled(boolean enabled) {
    Interceptor.enabled = enabled;
  }

  public static void addAnnotatedClasses(Map<String, AnnotatedClassInfo> includedClassesMap,
                                         Map<String, AnnotatedClassInfo> excludedClassesMap,
                                         Map<String, AnnotatedClassInfo> excludedPackagesMap) {
    try {
      ClassNameMap includedClasses = new ClassNameMap(includedClassesMap);
      ClassNameMap excludedClasses = new ClassNameMap(excludedClassesMap);
      ClassNameMap excludedPackages = new ClassNameMap(excludedPackagesMap);

      // One direct buffer, sized to the largest of the three getBufferSize values, serves all
      // three maps; a direct buffer's memory is reachable from native code without copying.
      ByteBuffer temporaryBuffer = ByteBuffer.allocateDirect(Math.max(Math.max(excludedClasses.getBufferSize(),
        excludedPackages.getBufferSize()), includedClasses.getBufferSize()));
      // If AnnotatedClassInfo has no public a(String, String), the exception is printed and
      // nothing is registered.
      Method mergeClass = AnnotatedClassInfo.class.getMethod("a", String.class, String.class);
      // An empty map is passed as null, so the native side sees null for any category without
      // entries.
      addAnnotatedClassNames0(mergeClass, (includedClasses.size() > 0) ? includedClasses : null, (excludedClasses.size() > 0) ? excludedClasses : null,
        (excludedPackages.size() > 0) ? excludedPackages : null, temporaryBuffer, temporaryBuffer.capacity(), ClassNameMap.getLookupMethod());
    }
    catch (NoSuchMethodException e) {
      e.printStackTrace();
    }
  }

  public static void registerProbes(Set<ProbeSpec> probes) {
    try {
      IndexedRegistry<ProbeSpec> newRegistry = new IndexedRegistry<ProbeSpec>();
      // Keys and values are the same instances, so looking up a new but equal ProbeSpec returns
      // the registered one whose id can be reused.
      Map<ProbeSpec, ProbeSpec> existingProbes = indexProbes();

      Iterator<ProbeSpec> iterator = probes.iterator();
      while (iterator.hasNext()) {
        ProbeSpec probe = iterator.next();

        // Example: an equal probe already holding id 3 gives the new instance id 3; an unmatched
        // probe with nextId at 7 gets 7 and nextId becomes 8.
        ProbeSpec existingProbe = existingProbes.get(probe);
        if (existingProbe == null) {
          probe.e = nextId++;
        }
        else {
          probe.e = existingProbe.e;
        }
        newRegistry.put(probe.e, probe);
      }

      // Taken before old probes are merged back in below, so native registration receives only the
      // probes in this request.
      ProbeSpec[] probeArray = toProbeArray(newRegistry);

      // Old probes missing from the new set stay registered under their old ids, so callbacks
      // carrying those ids still reach a listener.
      iterator = existingProbes.keySet().iterator();
      while (iterator.hasNext()) {
        ProbeSpec probe = iterator.next();
        if (!probes.contains(probe)) {
          newRegistry.put(probe.e, probe);
        }
      }

      // Swapped before the reflective lookups below, so if one fails the new ids are live in Java
      // while native registration never happens.
      registry = newRegistry;

      // Handles are looked up by name so native code can reach each probe's descriptor, flags and
      // id; renaming a, b, c, d or e breaks this call.
      registerInterceptionAnnotations0(probeArray,
        ClassSpec.class.getDeclaredField("a"),
        ClassSpec.class.getDeclaredField("b"),
        ClassSpec.class.getDeclaredField("c"),
        ClassSpec.class.getDeclaredField("d"),
        ProbeSpec.class.getDeclaredField("e"),
        Interceptor.class,
        Interceptor.class.getMethod("isInterceptedClass", Integer.TYPE, String.class, String.class));
    }
    catch (NoSuchFieldException e) {
      e.printStackTrace();
    }
    catch (NoSuchMethodException e) {
      e.printStackTrace();
    }
  }

  /**
   * False for an unknown id or a probe without listener, otherwise the listener's answer for the
   * probe's descriptor; unlike the dispatch methods it ignores the enabled flag.
   */
  public static boolean isInterceptedClass(int id, String name, String parameter) {
    ProbeSpec probe = registry.get(id);
    if (probe == null) {
      return false;
    }

    if (probe.getListener() == null) {
      return false;
    }

    return probe.getListener().shouldIntercept(probe.getDescriptor(), name, parameter);
  }

  private static Map<ProbeSpec, ProbeSpec> indexProbes() {
    Map<ProbeSpec, ProbeSpec> existingProbes = new HashMap<ProbeSpec, ProbeSpec>();
    Iterator<ProbeSpec> iterator = registry.values().iterator();
    while (iterator.hasNext()) {
      ProbeSpec probeSpec = iterator.next();
      existingProbes.put(probeSpec, probeSpec);
    }
    return existingProbes;
  }

  private static ProbeSpec[] toProbeArray(IndexedRegistry<ProbeSpec> newRegistry) {
    ProbeSpec[] probeArray = new ProbeSpec[newRegistry.size()];
    int index = 0;
    Iterator<ProbeSpec> iterator = newRegistry.values().iterator();
    while (iterator.hasNext()) {
      ProbeSpec probe = iterator.next();
      probeArray[index++] = probe;
    }
    return probeArray;
  }

  /**
   * Unknown ids are ignored, and any Throwable from the listener, Errors included, goes to
   * ProbeHandler.handleThrowable instead of propagating into the intercepted code.
   */
  public static void dispatchEnter(int probeId, Class clazz, String name, String parameter, String packageName, Object thiz, Object[] args) {
    if (!enabled) {
      return;
    }

    try {
      ProbeSpec probeSpec = registry.get(probeId);
      if (probeSpec != null) {
        probeSpec.listener.onEnter(probeSpec, thiz, clazz, name, parameter, packageName, args);
      }
    }
    catch (Throwable t) {
      ProbeHandler.handleThrowable(t);
    }
  }

  public static void dispatchExit(Object retval, int probeId, Class clazz, String name, String parameter, String packageName) {
    if (!enabled) {
      return;
    }

    try {
      ProbeSpec probeSpec = registry.get(probeId);
      if (probeSpec != null) {
        probeSpec.listener.onExit(probeSpec, clazz, name, parameter, packageName, retval);
      }
    }
    catch (Throwable t) {
      ProbeHandler.handleThrowable(t);
    }
  }

  public static void dispatchThrow(Throwable t, int probeId, Class clazz, String name, String parameter, String packageName) {
    if (!enabled) {
      return;
    }

    try {
      ProbeSpec probeSpec = registry.get(probeId);
      if (probeSpec != null) {
        probeSpec.listener.onThrow(probeSpec, clazz, name, parameter, packageName, t);
      }
    }
    catch (Throwable t2) {
      ProbeHandler.handleThrowable(t2);
    }
  }

  /**
   * equals and hashCode use the descriptor plus the includeSubclasses and recursive flags; the
   * active flag c is left out here.
   */
  public static class ClassSpec {
    // looked up by name and handed to native code: descriptor, includeSubclasses, active, recursive
    protected String a;
    protected boolean b, c, d;

    public ClassSpec(String classname, boolean includeSubclasses, boolean active, boolean recursive) {
      this.b = includeSubclasses;
      this.c = active;
      this.d = recursive;
      // A name ending in ';' is kept as a descriptor; otherwise 'java.util.List' becomes
      // 'Ljava/util/List;'.
      if (classname.endsWith(";")) {
        this.a = classname;
      }
      else {
        this.a = "L" + classname.replace('.', '/') + ";";
      }
    }

    public ClassSpec(ClassSpec classSpec) {
      this.b = classSpec.b;
      this.c = classSpec.c;
      this.d = classSpec.d;
      this.a = classSpec.a;
    }

    public String getDescriptor() {
      return a;
    }

    public void setActive(boolean active) {
      this.c = active;
    }

    public boolean isActive() {
      return c;
    }

    public boolean isRecursive() {
      return d;
    }

    public boolean equals(Object o) {
      if (this == o) {
        return true;
      }
      if (!(o instanceof ClassSpec)) {
        return false;
      }

      final ClassSpec classSpec = (ClassSpec)o;

      if (d != classSpec.d) {
        return false;
      }
      if (b != classSpec.b) {
        return false;
      }
      if (!a.equals(classSpec.a)) {
        return false;
      }

      return true;
    }

    public int hashCode() {
      int h = a.hashCode();
      h = h * 31 + (this.b ? 1 : 0);
      h = h * 31 + (this.d ? 1 : 0);
      return h;
    }

    public String toString() {
      return a;
    }
  }

  public static class ProbeSpec extends ClassSpec {
    // probe id, looked up by name and handed to native code
    private int e;
    private InterceptionListener listener;

    public ProbeSpec(ClassSpec classSpec) {
      super(classSpec);
    }

    public InterceptionListener getListener() {
      return listener;
    }

    public void setListener(InterceptionListener listener) {
      this.listener = listener;
    }

    public int getId() {
      return e;
    }

    public void setId(int id) {
      this.e = id;
    }

    public boolean equals(Object o) {
      // Adds the active flag to equality, so toggling it gives a new id at registration; the
      // inherited hashCode stays consistent because equal specs still share a, b and d.
      return super.equals(o) && ((ClassSpec)o).c == c;
    }

    public boolean isIncludeSubclasses() {
      return b;
    }
  }

  /**
   * Callbacks may throw any Throwable, which the dispatch methods catch; shouldIntercept is
   * reached through Interceptor.isInterceptedClass.
   */
  public interface InterceptionListener {
    void onEnter(ProbeSpec probeSpec, Object thiz, Class clazz, String name, String parameter, String packageName, Object[] args) throws Throwable;

    void onExit(ProbeSpec probeSpec, Class clazz, String name, String parameter, String packageName, Object retval) throws Throwable;

    void onThrow(ProbeSpec probeSpec, Class clazz, String name, String parameter, String packageName, Throwable exception) throws Throwable;

    boolean shouldIntercept(String classDescriptor, String methodName, String methodDescriptor);
  }
}
