package app.dragdrop;

import java.util.ArrayList;
import java.util.List;

/** Collects bends in the order they are added. */
public class BendCollector {
    private final List<Bend> bends = new ArrayList<>();

    public void add(Bend bend) { bends.add(bend); }

    public int size() { return bends.size(); }

    /**
     * The cursor walks a copy of the bends collected so far.
     */
    public BendCursor bends() { return new BendCursor(bends); }
}
