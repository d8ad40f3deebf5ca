package graphml.io.output;

/**
 * The events of a write, in document order: a/b the document starts and ends, c/d the graphml
 * element, e/f the graph, g/h a node, i/j an edge, k/l a port, m/n a data element, o/p a key.
 * A start event comes when the element's start tag is written, so a listener may add attributes.
 */
public interface z {
    void a(x event) throws SerializationException;

    void b(x event) throws SerializationException;

    void c(x event) throws SerializationException;

    void d(x event) throws SerializationException;

    void e(x event) throws SerializationException;

    void f(x event) throws SerializationException;

    void g(x event) throws SerializationException;

    void h(x event) throws SerializationException;

    void i(x event) throws SerializationException;

    void j(x event) throws SerializationException;

    void k(x event) throws SerializationException;

    void l(x event) throws SerializationException;

    void m(x event) throws SerializationException;

    void n(x event) throws SerializationException;

    void o(x event) throws SerializationException;

    void p(x event) throws SerializationException;
}
