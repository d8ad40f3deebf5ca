package app.geom;

import app.base.BendList;

/** What lies on each of the four sides of a node or a sight. */
public class SightSides {
    /**
     * Final and made here: callers fill these four lists in place and never swap them.
     */
    public final BendList top = new BendList();
    public final BendList bottom = new BendList();
    public final BendList left = new BendList();
    public final BendList right = new BendList();
}
