package graphml.io.output;

/** The writer of the nested graphs of a grouped graph, registered with the write setup under this class. */
public interface n {
}
