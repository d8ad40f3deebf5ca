package graphml.io.input;

/** A parse listener told of every event alike. */
public abstract class ParseListener implements ParseEventHandler {

    public abstract void onEvent(ParseEvent event) throws DeserializationException;

    public void a(ParseEventInfo event) throws DeserializationException { onEvent((ParseEvent) event); }

    public void b(ParseEventInfo event) throws DeserializationException { onEvent((ParseEvent) event); }

    public void c(ParseEventInfo event) throws DeserializationException { onEvent((ParseEvent) event); }

    public void d(ParseEventInfo event) throws DeserializationException { onEvent((ParseEvent) event); }

    public void e(ParseEventInfo event) throws DeserializationException { onEvent((ParseEvent) event); }

    public void f(ParseEventInfo event) throws DeserializationException { onEvent((ParseEvent) event); }

    public void g(ParseEventInfo event) throws DeserializationException { onEvent((ParseEvent) event); }

    public void h(ParseEventInfo event) throws DeserializationException { onEvent((ParseEvent) event); }

    public void i(ParseEventInfo event) throws DeserializationException { onEvent((ParseEvent) event); }

    public void j(ParseEventInfo event) throws DeserializationException { onEvent((ParseEvent) event); }

    public void k(ParseEventInfo event) throws DeserializationException { onEvent((ParseEvent) event); }

    public void l(ParseEventInfo event) throws DeserializationException { onEvent((ParseEvent) event); }

    public void m(ParseEventInfo event) throws DeserializationException { onEvent((ParseEvent) event); }

    public void n(ParseEventInfo event) throws DeserializationException { onEvent((ParseEvent) event); }

    public void o(ParseEventInfo event) throws DeserializationException { onEvent((ParseEvent) event); }

    public void p(ParseEventInfo event) throws DeserializationException { onEvent((ParseEvent) event); }
}
