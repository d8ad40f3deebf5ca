package com.zendeno.core.session.memory;

import com.zendeno.core.model.ArrayInfo;
import com.zendeno.core.util.collections.maps.LongMap;

/**
 * What the allocation options select the allocations of: a package by its name, or classes, named
 * as the class resolver (the classes by id) names them.
 */
public class ClassSelection {
    private final String packageName;
    private final String[] classNames;

    public ClassSelection(String packageName) {
        this.packageName = packageName;
        // An empty array, not null, so callers can loop over the names without a check.
        this.classNames = new String[0];
    }

    /**
     * @param classResolver the classes by the ids of their class objects
     */
    public ClassSelection(ArrayInfo[] classes, LongMap<?> classResolver) {
        // Null marks a selection of classes; that is how the two kinds are told apart.
        this.packageName = null;
        this.classNames = new String[classes.length];
        for (int i = 0; i < classes.length; i++) {
            // The names are resolved once, here; later changes to the resolver do not change them.
            classNames[i] = classes[i].getDisplayName(classResolver);
        }
    }

    /**
     * Null for a selection of classes.
     */
    public String getPackageName() {
        return packageName;
    }

    /**
     * Empty for a selection of a package.
     */
    public String[] getClassNames() {
        return classNames;
    }
}
