package graphml.io.input;

import app.base.ValueSetter;

/** A key handler that stores the values it reads through a value setter. */
public interface ElementSerializer extends InputHandler {

    /**
     * With a null setter DataParser drops the values it reads.
     */
    void setValueSetter(ValueSetter setter);
}
