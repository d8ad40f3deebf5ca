package graphml.io.input;

/** A parse listener told of every event alike. */
public abstract class ParseListener implements y {

    public abstract void onEvent(ParseEvent event) throws DeserializationException;

    public void a(w event) throws DeserializationException { onEvent((ParseEvent) event); }

    public void b(w event) throws DeserializationException { onEvent((ParseEvent) event); }

    public void c(w event) throws DeserializationException { onEvent((ParseEvent) event); }

    public void d(w event) throws DeserializationException { onEvent((ParseEvent) event); }

    public void e(w event) throws DeserializationException { onEvent((ParseEvent) event); }

    public void f(w event) throws DeserializationException { onEvent((ParseEvent) event); }

    public void g(w event) throws DeserializationException { onEvent((ParseEvent) event); }

    public void h(w event) throws DeserializationException { onEvent((ParseEvent) event); }

    public void i(w event) throws DeserializationException { onEvent((ParseEvent) event); }

    public void j(w event) throws DeserializationException { onEvent((ParseEvent) event); }

    public void k(w event) throws DeserializationException { onEvent((ParseEvent) event); }

    public void l(w event) throws DeserializationException { onEvent((ParseEvent) event); }

    public void m(w event) throws DeserializationException { onEvent((ParseEvent) event); }

    public void n(w event) throws DeserializationException { onEvent((ParseEvent) event); }

    public void o(w event) throws DeserializationException { onEvent((ParseEvent) event); }

    public void p(w event) throws DeserializationException { onEvent((ParseEvent) event); }
}
