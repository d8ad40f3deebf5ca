package graphml.io.output;

/** An attribute of a key element: its name, its namespace (none for null) and its value. */
public class KeyDescriptor {
    /**
     * Kept as given; the constructor accepts null for any of the three.
     */
    final String name;
    final String namespace;
    final String value;

    public KeyDescriptor(String name, String namespace, String value) {
        this.name = name;
        this.namespace = namespace;
        this.value = value;
    }
}
