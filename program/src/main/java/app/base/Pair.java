package app.base;

/** Two objects; get(0) is the first, get(1) the second. */
public final class Pair {
    private final Object first, second;

    public Pair(Object first, Object second) {
        this.first = first;
        this.second = second;
    }

    /**
     * Only 0 and 1 are valid. Any other index throws, with the index as the message.
     */
    public Object get(int i) {
        if (i == 0) return first;
        if (i == 1) return second;
        throw new IndexOutOfBoundsException(String.valueOf(i));
    }
}
