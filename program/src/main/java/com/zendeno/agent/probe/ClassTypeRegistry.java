package com.zendeno.agent.probe;

import com.zendeno.agent.Agent;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Caches how a probe classified the classes that it intercepts, and registers display names of
 * classes (such as the configured name of a servlet) with the native agent.
 */
public class ClassTypeRegistry {
    /** The type of a class that the probe records without a special role. */
    public static final int TYPE_DEFAULT = 1;

    /**
     * Concurrent maps, because probes classify classes from any thread.
     */
    private final Map<Class, Integer> types = new ConcurrentHashMap<Class, Integer>();
    /**
     * Keyed by name, so a type can be set before the class is loaded.
     */
    private final Map<String, Integer> typesByClassName = new ConcurrentHashMap<String, Integer>();

    /**
     * @return the cached type, or null if the class was not classified yet
     */
    public Integer getCachedType(Class clazz) {
        return types.get(clazz);
    }

    public void putType(Class clazz, int type) {
        types.put(clazz, type);
    }

    /**
     * Sets the type of a class, and of its subclasses and implementations, by class name.
     */
    public void setTypeForClassName(String className, int type) {
        typesByClassName.put(className, type);
    }

    /**
     * The type set by name for the class, else the first found among its interfaces and then its
     * superclasses (searched in the same way); {@link #TYPE_DEFAULT} if none has one.
     */
    public int computeType(Class clazz) {
        Integer type = findType(clazz);
        return type != null ? type : TYPE_DEFAULT;
    }

    private Integer findType(Class clazz) {
        // Ends the search above Object and at interfaces, whose getSuperclass is null.
        if (clazz == null) {
            return null;
        }
        Integer type = typesByClassName.get(clazz.getName());
        // Once a type is found the remaining interfaces are skipped, so the first match in
        // getInterfaces order wins.
        for (Class i : clazz.getInterfaces()) {
            if (type == null) {
                type = findType(i);
            }
        }
        // Interfaces are searched before the superclass, so a type found through an interface wins
        // over one set on a superclass.
        return type != null ? type : findType(clazz.getSuperclass());
    }

    /**
     * Tells the native agent the display name of a class, under which it shows the class's calls.
     */
    public void registerName(Class clazz, String className, String displayName, int type) {
        Agent.registerDisplayName(clazz, displayName, className, type);
    }
}
