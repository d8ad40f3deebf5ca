package graphml.io.input;

import org.w3c.dom.Element;

/** A key handler that tells which key elements it takes and what kind of data it reads. */
public interface DataHandler extends InputHandler {

    boolean matches(Element key);

    /**
     * ElementReader names this category in its error for missing data.
     */
    Category getCategory();
}
