package graphml.io.input;

import graphml.io.Listeners;

/** What a parser is set up with before it reads. */
public interface ParseSetup {

    /**
     * Every value reader the parse uses is registered through this.
     */
    void addDeserializer(ValueReader reader);

    /** An object that the parse contexts look up under the key. */
    void addHook(Object key, Object value);

    void addParseHandler(ElementHandler handler);

    void setProperty(Object key, Object value);

    Listeners<ParseEventHandler> getListeners();
}
