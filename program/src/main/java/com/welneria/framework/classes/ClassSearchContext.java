package com.welneria.framework.classes;

import com.welneria.framework.paths.PathList;

/**
 * What a class chooser searches: the class path of the session or project at hand.
 */
public interface ClassSearchContext {
    /**
     * The entries of this path are what a chooser scans for classes.
     */
    PathList getClassPath();
}
