package graphml.io.output;

/** An event of a write; the writer hands out {@link WriterEvent}s. */
public interface WriteEventInfo {
}
