package graphml.io.output;

/** A write listener told when the start tag of a node or an edge has been written. */
public abstract class WriteListener implements z {

    public abstract void onElementWritten(WriterEvent event) throws SerializationException;

    public void a(x event) throws SerializationException {}

    public void b(x event) throws SerializationException {}

    public void c(x event) throws SerializationException {}

    public void d(x event) throws SerializationException {}

    public void e(x event) throws SerializationException {}

    public void f(x event) throws SerializationException {}

    public void g(x event) throws SerializationException { onElementWritten((WriterEvent) event); }

    public void h(x event) throws SerializationException {}

    public void i(x event) throws SerializationException { onElementWritten((WriterEvent) event); }

    public void j(x event) throws SerializationException {}

    public void k(x event) throws SerializationException {}

    public void l(x event) throws SerializationException {}

    public void m(x event) throws SerializationException {}

    public void n(x event) throws SerializationException {}

    public void o(x event) throws SerializationException {}

    public void p(x event) throws SerializationException {}
}
