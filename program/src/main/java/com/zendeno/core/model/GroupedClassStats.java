package com.zendeno.core.model;

/**
 * The statistics of several classes with one name, such as a class loaded by several class
 * loaders.
 */
public class GroupedClassStats extends ClassStats {
    private final String name;

    public GroupedClassStats(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public boolean isAggregate() {
        return true;
    }

    @Override
    public ClassStats copy() {
        // The copy starts empty and takes this object's statistics through add, keeping the name.
        GroupedClassStats copy = new GroupedClassStats(name);
        copy.add(this);
        return copy;
    }
}
