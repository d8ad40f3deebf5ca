package graphml.io.input;

/** What kind of data a key handler reads. */
public enum Category {
    /**
     * NodeLabelDataParser reads under DEFAULT.
     */
    DEFAULT, ELEMENT, GRAPHICS, RESOURCES
}
