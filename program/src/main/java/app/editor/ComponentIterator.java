package app.editor;

/** Walks the parts of an edge (its bends). */
public interface ComponentIterator {

    /**
     * True while the iterator stands on a part; check it before calling component().
     */
    boolean ok();

    void next();

    Element component();
}
