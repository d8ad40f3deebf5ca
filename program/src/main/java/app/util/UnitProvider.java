package app.util;

/** A provider that gives 1 for every key (1.0, true, and the Integer 1 as its object). */
public class UnitProvider extends ValueMapper {

    /**
     * Overriding only getInt makes ValueMapper derive 1.0, true and the Integer 1.
     */
    public int getInt(Object key) { return 1; }
}
