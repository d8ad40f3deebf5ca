package com.zendeno.core.model;

/**
 * A package named in a selection of the heap walker in place of a class; a selection of packages
 * only is handed on as {@link PackageGroup}s.
 */
public interface PackageRef extends ClassRef, PackageGroup {
}
