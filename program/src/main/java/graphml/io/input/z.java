package graphml.io.input;

/** A parse listener that ignores every event it does not override. */
public abstract class z implements y {
    public void a(w event) throws DeserializationException {}

    public void b(w event) throws DeserializationException {}

    public void c(w event) throws DeserializationException {}

    public void d(w event) throws DeserializationException {}

    public void e(w event) throws DeserializationException {}

    public void f(w event) throws DeserializationException {}

    public void g(w event) throws DeserializationException {}

    public void h(w event) throws DeserializationException {}

    public void i(w event) throws DeserializationException {}

    public void j(w event) throws DeserializationException {}

    public void k(w event) throws DeserializationException {}

    public void l(w event) throws DeserializationException {}

    public void m(w event) throws DeserializationException {}

    public void n(w event) throws DeserializationException {}

    public void o(w event) throws DeserializationException {}

    public void p(w event) throws DeserializationException {}
}
