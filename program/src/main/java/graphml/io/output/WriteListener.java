package graphml.io.output;

/** A write listener told when the start tag of a node or an edge has been written. */
public abstract class WriteListener implements WriteEventHandler {

    public abstract void onElementWritten(WriterEvent event) throws SerializationException;

    public void a(WriteEventInfo event) throws SerializationException {}

    public void b(WriteEventInfo event) throws SerializationException {}

    public void c(WriteEventInfo event) throws SerializationException {}

    public void d(WriteEventInfo event) throws SerializationException {}

    public void e(WriteEventInfo event) throws SerializationException {}

    public void f(WriteEventInfo event) throws SerializationException {}

    public void g(WriteEventInfo event) throws SerializationException { onElementWritten((WriterEvent) event); }

    public void h(WriteEventInfo event) throws SerializationException {}

    public void i(WriteEventInfo event) throws SerializationException { onElementWritten((WriterEvent) event); }

    public void j(WriteEventInfo event) throws SerializationException {}

    public void k(WriteEventInfo event) throws SerializationException {}

    public void l(WriteEventInfo event) throws SerializationException {}

    public void m(WriteEventInfo event) throws SerializationException {}

    public void n(WriteEventInfo event) throws SerializationException {}

    public void o(WriteEventInfo event) throws SerializationException {}

    public void p(WriteEventInfo event) throws SerializationException {}
}
