package graphml.io.input;

/** A parse listener that ignores every event it does not override. */
public abstract class ParseEventAdapter implements ParseEventHandler {
    public void a(ParseEventInfo event) throws DeserializationException {}

    public void b(ParseEventInfo event) throws DeserializationException {}

    public void c(ParseEventInfo event) throws DeserializationException {}

    public void d(ParseEventInfo event) throws DeserializationException {}

    public void e(ParseEventInfo event) throws DeserializationException {}

    public void f(ParseEventInfo event) throws DeserializationException {}

    public void g(ParseEventInfo event) throws DeserializationException {}

    public void h(ParseEventInfo event) throws DeserializationException {}

    public void i(ParseEventInfo event) throws DeserializationException {}

    public void j(ParseEventInfo event) throws DeserializationException {}

    public void k(ParseEventInfo event) throws DeserializationException {}

    public void l(ParseEventInfo event) throws DeserializationException {}

    public void m(ParseEventInfo event) throws DeserializationException {}

    public void n(ParseEventInfo event) throws DeserializationException {}

    public void o(ParseEventInfo event) throws DeserializationException {}

    public void p(ParseEventInfo event) throws DeserializationException {}
}
