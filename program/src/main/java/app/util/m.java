package app.util;

/** A provider of double values, which a subclass gives through b(key); see {@link ValueMapper}. */
public abstract class m extends ValueMapper {

    public abstract double b(Object key);

    public double mapDouble(Object key) { return b(key); }
}
