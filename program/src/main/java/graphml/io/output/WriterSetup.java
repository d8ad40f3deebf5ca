package graphml.io.output;

import graphml.io.Listeners;

/** What a write is set up with before it runs. */
public interface WriterSetup {

    /**
     * Each serializer gets a value as a request; ValueWriter marks it handled only for its own
     * class.
     */
    void addSerializer(ObjectSerializer serializer);

    void addSerializers(ScopedSerializers writers);

    /** An object that the write contexts look up under the key. */
    void addLookup(Object key, Object value);

    void setProperty(Object key, Object value);

    /**
     * Listeners added here receive the WriteEventHandler events of the write.
     */
    Listeners<WriteEventHandler> getListeners();
}
