package graphml.io.input;

/** An event of a parse; the parser hands out {@link ParseEvent}s. */
public interface ParseEventInfo {
}
