package graphml.io.input;

/**
 * The events of a parse, in document order: a/b the document starts and ends, c/d the graphml
 * element, e/f a graph, g/h a node, i/j an edge, k/l a port, m/n a data element, o/p a key.
 * b comes after all the data has been read; the key handlers that wait for it take their
 * defaults then.
 */
public interface y {
    void a(w event) throws DeserializationException;

    void b(w event) throws DeserializationException;

    void c(w event) throws DeserializationException;

    void d(w event) throws DeserializationException;

    void e(w event) throws DeserializationException;

    void f(w event) throws DeserializationException;

    void g(w event) throws DeserializationException;

    void h(w event) throws DeserializationException;

    void i(w event) throws DeserializationException;

    void j(w event) throws DeserializationException;

    void k(w event) throws DeserializationException;

    void l(w event) throws DeserializationException;

    void m(w event) throws DeserializationException;

    void n(w event) throws DeserializationException;

    void o(w event) throws DeserializationException;

    void p(w event) throws DeserializationException;
}
