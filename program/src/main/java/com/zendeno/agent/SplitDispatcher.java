/*
 * Routes instrumented split points through per-probe scripts that name a special method, and
 * records the result per thread. enterSplit and enterSplitArgs look up a SplitConfig by probe id
 * in splitConfigs, which configureSplits rebuilds from XML. The config finds or loads a
 * SplitScript for the caller's class loader, runs it, and turns the returned name into a method id
 * through ProbeHandler. That id is pushed onto the thread's CallState, which tells the thread
 * manager when a nonzero id starts; exitSplit pops the id and reports its end.
 */
package com.zendeno.agent;

import com.zendeno.agent.probe.ProbeHandler;
import com.zendeno.agent.probe.builtin.ServletProbe;
import com.zendeno.agent.scripts.SplitScript;
import com.zendeno.agent.triggers.TriggerManager;
import com.zendeno.agent.triggers.nanoxml.XMLElement;
import com.zendeno.agent.util.ProbeNames;
import com.zendeno.agent.util.Script;
import com.zendeno.agent.util.collections.CallStack;
import com.zendeno.agent.util.collections.CallStackImpl;
import com.zendeno.agent.util.collect.common.maps.MapBuilder;
import com.zendeno.agent.util.collections.primitive.IndexedRegistry;
import com.zendeno.agent.util.collections.primitive.IntMap;
import com.zendeno.api.agent.ScriptContext;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Tracks per-thread split entries so every enter is matched by exactly one exit.
 */
public class SplitDispatcher {
  /**
   * Stored in the script cache for loaders where loading failed; findScript never returns it to
   * callers, so it is never run.
   */
  private static final SplitScript noOpScript = new SplitScript() {
    public String enter(ScriptContext sc, Class clazz, Object p0, Object p1, Object p2, Object p3,
                        Object p4, Object p5) throws Exception {
      return null;
    }
    public String enter(ScriptContext sc, Class clazz, Object object, Object[] params) throws Exception {
      return null;
    }
  };
  /**
   * Read once when the class loads; running with -Dzendeno.debugSplit=true prints script failures
   * that are otherwise dropped.
   */
  private static final boolean debugSplit = Boolean.getBoolean("zendeno.debugSplit");

  /**
   * Keyed by positive split probe id and replaced whole by configureSplits, never edited in place.
   */
  public static IntMap<SplitConfig> splitConfigs = new IndexedRegistry<SplitConfig>();
  /**
   * Each thread lazily gets its own CallState on first use, so stacks of different threads never
   * mix.
   */
  private static ThreadLocal<CallState> callStates = new ThreadLocal<CallState>() {
    protected CallState createState() { return new CallState(); }
    protected CallState initialValue() {
      return createState();
    }
  };
  /**
   * Starts false, so no script runs until setEnabled(true); while disabled, enters still push 0 so
   * exits stay paired.
   */
  private static boolean enabled;

  public static void enterSplit(int splitId, Class clazz, Object p0, Object p1, Object p2, Object p3,
                                Object p4, Object p5) {
    // Zero means no split; it is still pushed so exitSplit pops the matching entry.
    long specialMethodId = 0;
    int splitConfigId = 0;
    CallState callState = callStates.get();
    try {
      if (enabled) {
        SplitConfig splitConfig = splitConfigs.get(splitId);
        if (splitConfig != null) {
          splitConfigId = splitConfig.configId;
          specialMethodId = splitConfig.enterWithValues(clazz, p0, p1, p2, p3, p4, p5);
        }
      }
    }
    finally {
      // Push happens in finally so the stack stays balanced even if the script or lookup throws.
      callState.push(specialMethodId, splitConfigId);
    }
  }

  /**
   * Same flow as enterSplit, but hands the script the receiver and the argument array instead of
   * six fixed values.
   */
  public static void enterSplitArgs(int splitId, Class clazz, Object object, Object[] p) {
    long specialMethodId = 0;
    int splitConfigId = 0;
    CallState callState = callStates.get();
    try {
      if (enabled) {
        SplitConfig splitConfig = splitConfigs.get(splitId);
        if (splitConfig != null) {
          splitConfigId = splitConfig.configId;
          specialMethodId = splitConfig.enterWithArgs(clazz, object, p);
        }
      }
    }
    finally {
      callState.push(specialMethodId, splitConfigId);
    }
  }

  /**
   * Removes the entry pushed by the latest enter on this thread, so instrumented code must call it
   * once per enter.
   */
  public static void exitSplit() {
    callStates.get().pop();
  }

  /**
   * Negative ids mark negated splits: -7 becomes id 7 with negate true. Ids must match enabled
   * children by position; a count mismatch leaves no splits configured.
   */
  public static void configureSplits(XMLElement splits, int[] splitProbeIds) throws IOException {
    IntMap<SplitConfig> newSplitConfigs = new IndexedRegistry<SplitConfig>();
    if (splitProbeIds != null && splits != null) {
      List<XMLElement> enabledChildren = getEnabledChildren(splits);
      if (enabledChildren.size() == splitProbeIds.length) {
        for (int i = 0; i < splitProbeIds.length; i++) {
          int splitProbeId = splitProbeIds[i];
          boolean negate = false;
          if (splitProbeId < 0) {
            splitProbeId = -splitProbeId;
            negate = true;
          }
          XMLElement split = enabledChildren.get(i);
          // A split with no script child or an empty compiledClassName gets no config, yet still
          // uses up index i, so later splits keep their position as configId.
          XMLElement scriptNode = ProbeNames.getChild(split, "script", false);
          if (scriptNode != null) {
            String scriptName = scriptNode.getStringAttribute("compiledClassName");
            if (scriptName != null && scriptName.length() > 0) {
              // Id 0 is skipped because 0 is the value pushed for no split.
              if (splitProbeId > 0) {
                newSplitConfigs.put(splitProbeId, new SplitConfig(scriptName, negate, i));
              }
            }
          }
        }
      }
    }
    // Replaced in one assignment so readers see either old or new configs.
    splitConfigs = newSplitConfigs;
  }

  protected static List<XMLElement> getEnabledChildren(XMLElement splits) {
    Vector children = splits.getChildren();
    List<XMLElement> enabledChildren = new ArrayList<XMLElement>();
    for (int i = 0; i < children.size(); i++) {
      XMLElement split = (XMLElement)children.get(i);
      // A missing enabled attribute counts as enabled.
      if (split.getBooleanAttribute("enabled", true)) {
        enabledChildren.add(split);
      }
    }
    return enabledChildren;
  }

  public static void setEnabled(boolean enabled) {
    SplitDispatcher.enabled = enabled;
    // ServletProbe gets the same flag, so servlet splitting is switched on and off together with
    // split dispatch.
    ServletProbe.setSplittingEnabled(enabled);
  }

  public static boolean isEnabled() {
    return enabled;
  }

  private static class CallState {
    private final CallStack stack = new CallStackImpl();
    /**
     * Fetched once when the thread's state is created and reused for every push and pop on that
     * thread.
     */
    private final ZendeNoThreadManager threadManager = ZendeNoThreadManager.getZendeNoThreadManager();

    public CallState() {
    }

    public void push(long specialMethodId, int configId) {
      // Only nonzero ids notify the thread manager, while every id, 0 included, is pushed so that
      // pop counts match.
      if (specialMethodId != 0) {
        threadManager.enterSpecialMethod(specialMethodId, configId);
      }
      stack.push(specialMethodId);
    }

    public void pop() {
      // Pops 0 on an empty stack, which is ignored.
      long specialMethodId = stack.pop(0);
      if (specialMethodId != 0) {
        // A 0 popped for a non-split or disabled enter reaches no thread manager call, matching
        // push.
        threadManager.exitInterceptionMethod(specialMethodId, null);
      }
    }
  }

  private static class SplitConfig {
    private final String scriptName;
    private final boolean negated;
    /**
     * Position of the split among the enabled children; sent to the thread manager with each
     * nonzero id.
     */
    public final int configId;
    /**
     * One script per class loader, because loadScript loads the script against the caller's
     * loader.
     */
    private final Map<ClassLoader, SplitScript> scriptCache;

    public SplitConfig(String scriptName, boolean negated, int configId) {
      // Weak keys let a class loader be collected while a script is cached for it.
      this.scriptCache = new MapBuilder().initialCapacity(16).weakKeys().makeMap();
      this.scriptName = scriptName;
      this.negated = negated;
      this.configId = configId;
    }

    public long enterWithValues(Class clazz, Object p0, Object p1, Object p2,
                                    Object p3, Object p4, Object p5) {
      String specialMethodName = null;
      SplitScript script = findScript(clazz);
      if (script != null) {
        try {
          // Script errors are swallowed and treated as no split; printed only with
          // zendeno.debugSplit.
          specialMethodName = script.enter(ScriptContexts.getContext(), clazz, p0, p1, p2, p3, p4, p5);
        }
        catch (Throwable t) {
          if (SplitDispatcher.debugSplit) {
            t.printStackTrace();
          }
        }
      }
      // Both enter paths end here, so a script that threw and a script that returned null both
      // give id 0.
      return getMethodId(specialMethodName);
    }

    public long enterWithArgs(Class clazz, Object object, Object[] p) {
      String specialMethodName = null;
      SplitScript script = findScript(clazz);
      if (script != null) {
        try {
          specialMethodName = script.enter(ScriptContexts.getContext(), clazz, object, p);
        }
        catch (Throwable t) {
          if (SplitDispatcher.debugSplit) {
            t.printStackTrace();
          }
        }
      }
      return getMethodId(specialMethodName);
    }

    /**
     * A null name from the script means this call is not split.
     */
    private long getMethodId(String specialMethodName) {
      if (specialMethodName != null) {
        // The negate flag, taken from a negative probe id in configureSplits, goes along with the
        // name.
        return ProbeHandler.getSplitMethodId(specialMethodName, negated);
      }
      else {
        return 0L;
      }
    }

    private SplitScript findScript(Class clazz) {
      ClassLoader classLoader = null;
      // A null class is handled like a bootstrap class and falls through to the system loader
      // below.
      if (clazz != null) {
        classLoader = clazz.getClassLoader();
      }
      // Bootstrap classes map to the system class loader.
      if (classLoader == null) {
        classLoader = ClassLoader.getSystemClassLoader();
      }
      SplitScript script = scriptCache.get(classLoader);
      if (script == null) {
        script = (SplitScript)loadScript(scriptName, classLoader);
        // Failed loads cache a no-op marker so loading is not retried for that loader.
        scriptCache.put(classLoader, (script != null) ? script : noOpScript);
      }
      else if (script == noOpScript) {
        // The marker becomes null so enterWithValues and enterWithArgs skip the script and yield
        // 0.
        script = null;
      }
      return script;
    }

    private Script loadScript(String scriptName, ClassLoader classLoader) {
      // Returns null, which findScript then caches as the no-op marker for this loader.
      if (scriptName == null || scriptName.length() == 0) {
        return null;
      }
      try {
        return TriggerManager.getAgentScript(scriptName, classLoader);
      }
      catch (Throwable t) {
        // Load failures are always printed, unlike failures while running a script, and are
        // retried for no loader once cached.
        System.err.println("ZendeNo> Could not load script " + scriptName);
        t.printStackTrace();
        return null;
      }
    }

    /**
     * Shows only the script name; the negate flag and configId are left out.
     */
    public String toString() {
      StringBuilder sb = new StringBuilder();
      sb.append("SplitConfiguration{");
      sb.append("scriptName='").append(scriptName).append('\'');
      sb.append('}');
      return sb.toString();
    }
  }
}
