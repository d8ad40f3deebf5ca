package graphml.io.input;

/**
 * The events of a parse, in document order: a/b the document starts and ends, c/d the graphml
 * element, e/f a graph, g/h a node, i/j an edge, k/l a port, m/n a data element, o/p a key.
 * b comes after all the data has been read; the key handlers that wait for it take their
 * defaults then.
 */
public interface ParseEventHandler {
    void a(ParseEventInfo event) throws DeserializationException;

    void b(ParseEventInfo event) throws DeserializationException;

    void c(ParseEventInfo event) throws DeserializationException;

    void d(ParseEventInfo event) throws DeserializationException;

    void e(ParseEventInfo event) throws DeserializationException;

    void f(ParseEventInfo event) throws DeserializationException;

    void g(ParseEventInfo event) throws DeserializationException;

    void h(ParseEventInfo event) throws DeserializationException;

    void i(ParseEventInfo event) throws DeserializationException;

    void j(ParseEventInfo event) throws DeserializationException;

    void k(ParseEventInfo event) throws DeserializationException;

    void l(ParseEventInfo event) throws DeserializationException;

    void m(ParseEventInfo event) throws DeserializationException;

    void n(ParseEventInfo event) throws DeserializationException;

    void o(ParseEventInfo event) throws DeserializationException;

    void p(ParseEventInfo event) throws DeserializationException;
}
