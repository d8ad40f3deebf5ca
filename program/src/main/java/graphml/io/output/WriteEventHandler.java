package graphml.io.output;

/**
 * The events of a write, in document order: a/b the document starts and ends, c/d the graphml
 * element, e/f the graph, g/h a node, i/j an edge, k/l a port, m/n a data element, o/p a key.
 * A start event comes when the element's start tag is written, so a listener may add attributes.
 */
public interface WriteEventHandler {
    void a(WriteEventInfo event) throws SerializationException;

    void b(WriteEventInfo event) throws SerializationException;

    void c(WriteEventInfo event) throws SerializationException;

    void d(WriteEventInfo event) throws SerializationException;

    void e(WriteEventInfo event) throws SerializationException;

    void f(WriteEventInfo event) throws SerializationException;

    void g(WriteEventInfo event) throws SerializationException;

    void h(WriteEventInfo event) throws SerializationException;

    void i(WriteEventInfo event) throws SerializationException;

    void j(WriteEventInfo event) throws SerializationException;

    void k(WriteEventInfo event) throws SerializationException;

    void l(WriteEventInfo event) throws SerializationException;

    void m(WriteEventInfo event) throws SerializationException;

    void n(WriteEventInfo event) throws SerializationException;

    void o(WriteEventInfo event) throws SerializationException;

    void p(WriteEventInfo event) throws SerializationException;
}
