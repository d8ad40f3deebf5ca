package graphml.io;

import app.base.ValueSetter;

/** Takes the value setter of a parsed element each time a parse event reaches its WriteHandler. */
public interface MapConsumer {

    /**
     * Called again for every event, so one consumer can receive many setters.
     */
    void consume(ValueSetter setter);
}
