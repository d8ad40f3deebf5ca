package penalty;

import java.util.ArrayList;
import java.util.List;

/** A route found for an edge: the contexts (cells entered) from its source to its target. */
public class EdgeBucket {
    private final ArrayList list = new ArrayList();

    /** The route that ends in the given context, from its first context on. */
    public static EdgeBucket of(SessionContext last) {
        EdgeBucket bucket = new EdgeBucket();
        for (SessionContext c = last; c != null; c = c.getPrevious()) {
            bucket.list.add(0, c);
        }
        return bucket;
    }

    public void add(SessionContext context) { list.add(context); }

    public SessionContext contextAt(int i) { return (SessionContext) list.get(i); }

    public ArrayList getList() { return list; }

    public int size() { return list.size(); }
}
