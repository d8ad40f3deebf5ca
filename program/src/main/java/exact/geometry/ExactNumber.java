package exact.geometry;

/** A number whose sums, differences, products and comparisons are exact. */
public interface ExactNumber extends Comparable {

    ExactNumber add(ExactNumber other);

    ExactNumber subtract(ExactNumber other);

    ExactNumber multiply(ExactNumber other);

    ExactNumber negate();

    /**
     * Sign of the value (negative, zero or positive); orientation tests rest on it being exact.
     */
    int signum();

    double doubleValue();
}
