package app.util;

/** A provider of double values, which a subclass gives through doubleValue(key); see {@link ValueMapper}. */
public abstract class DoubleValueMapper extends ValueMapper {

    public abstract double doubleValue(Object key);

    /**
     * This always gives the same result as doubleValue.
     */
    public double mapDouble(Object key) { return doubleValue(key); }
}
