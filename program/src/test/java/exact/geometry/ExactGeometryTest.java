package exact.geometry;

import org.junit.jupiter.api.Test;

import java.math.BigInteger;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

/** The exact-number kernel against BigInteger, and the point locator on a concave polygon. */
class ExactGeometryTest {

    @Test
    void signedBigIntComputesLikeBigInteger() {
        Random random = new Random(17);
        for (int i = 0; i < 2000; i++) {
            // One pair in eight uses y = -x, so add and compare also meet a zero result and equal
            // magnitudes.
            BigInteger x = random(random), y = random.nextInt(8) == 0 ? x.negate() : random(random);
            SignedBigInt a = of(x), b = of(y);
            assertEquals(x.toString(16), a.toHexString());
            assertEquals(x.add(y).toString(16), a.add(b).toHexString());
            assertEquals(x.subtract(y).toString(16), a.subtract(b).toHexString());
            assertEquals(x.multiply(y).toString(16), a.multiply(b).toHexString());
            assertEquals(x.pow(5).toString(16), a.pow(5).toHexString());
            assertEquals(x.compareTo(y), a.compareValue(b));
            assertEquals(x.signum(), a.getSign());
            assertEquals(x.longValue(), a.longValue());
            // By this expression fitsInLong must hold exactly when the magnitude is below 2^63.
            assertEquals(x.abs().bitLength() < 64, a.fitsInLong());
            // The tolerance is relative to the value, so zero must convert exactly.
            assertEquals(x.doubleValue(), a.doubleValue(), Math.abs(x.doubleValue()) * 1e-12);
            assertEquals(a, of(x));
            assertEquals(a.hashCode(), of(x).hashCode());
        }
        assertThrows(ArithmeticException.class, () -> SignedBigInt.ONE.pow(-1));
    }

    private static BigInteger random(Random random) {
        // Bit lengths run from 0 to 259, so zero and values of up to nine 32-bit words occur.
        BigInteger v = new BigInteger(random.nextInt(260), random);
        return random.nextBoolean() ? v.negate() : v;
    }

    /** Built from the magnitude's 32-bit words, lowest first, so the arithmetic under test is not used. */
    private static SignedBigInt of(BigInteger v) {
        // The word count rounds the bit length up. 33 bits give (33 + 31) / 32 = 2 words, and zero
        // gives none.
        int[] words = new int[(v.abs().bitLength() + 31) / 32];
        // intValue keeps the low 32 bits, so each word holds an unsigned chunk inside an int.
        for (int i = 0; i < words.length; i++) words[i] = v.abs().shiftRight(32 * i).intValue();
        return new SignedBigInt(v.signum(), words);
    }

    @Test
    void checkedNumbersFollowTheirControlValues() {
        CheckedBigNumber x = new CheckedBigNumber(Long.MAX_VALUE), y = new CheckedBigNumber(Long.MIN_VALUE);
        BigInteger bx = BigInteger.valueOf(Long.MAX_VALUE), by = BigInteger.valueOf(Long.MIN_VALUE);
        // Long.MAX_VALUE squared is near 2^126, and negating Long.MIN_VALUE wraps in long
        // arithmetic, so this passes only if every step stays exact.
        CheckedBigNumber r = (CheckedBigNumber) x.multiply(x).subtract(y.multiply(y.negate())).add(x);
        BigInteger expected = bx.multiply(bx).subtract(by.multiply(by.negate())).add(bx);
        assertEquals(expected, r.control);
        assertEquals(expected.toString(16), r.value.toHexString());
        assertEquals(1, r.signum());
        assertEquals(expected.doubleValue(), r.doubleValue(), expected.doubleValue() * 1e-12);
        assertEquals(-1, y.compareTo(x));
        assertEquals(new CheckedBigNumber(0), x.subtract(x));
        // Mixing with another ExactNumber kind is refused with IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> x.add(new Other()));
    }

    /** Another kind of exact number, which checked numbers refuse to mix with. */
    private static class Other implements ExactNumber {
        public ExactNumber add(ExactNumber o) { return this; }
        public ExactNumber subtract(ExactNumber o) { return this; }
        public ExactNumber multiply(ExactNumber o) { return this; }
        public ExactNumber negate() { return this; }
        public int signum() { return 0; }
        public double doubleValue() { return 0; }
        public int compareTo(Object o) { return 0; }
    }

    @Test
    void pointLocatorTellsInsideOutsideAndBoundaryOfAConcavePolygon() {
        GeometryKernel kernel = new GeometryKernel();
        // A U open at the top, clockwise and starting at its top left corner.
        Point2[] u = {p(0, 6), p(2, 6), p(2, 2), p(4, 2), p(4, 6), p(6, 6), p(6, 0), p(0, 0)};
        PointLocator locator = new PointLocator(u, false, kernel);
        assertEquals(PointLocator.LEFT, locator.getOrientation());
        assertEquals(PointLocator.INSIDE, locator.classify(p(1, 3)));
        assertEquals(PointLocator.INSIDE, locator.classify(p(5, 5)));
        assertEquals(PointLocator.INSIDE, locator.classify(p(3, 1)));
        // (3,4) lies in the notch between the arms, and (3,6) lies on the open top between them,
        // where no edge runs.
        assertEquals(PointLocator.OUTSIDE, locator.classify(p(3, 4)));
        assertEquals(PointLocator.OUTSIDE, locator.classify(p(3, 6)));
        assertEquals(PointLocator.OUTSIDE, locator.classify(p(7, 3)));
        assertEquals(PointLocator.BOUNDARY, locator.classify(p(0, 3)));
        assertEquals(PointLocator.BOUNDARY, locator.classify(p(3, 2)));
        assertEquals(PointLocator.BOUNDARY, locator.classify(p(6, 6)));
        assertEquals(1, locator.sideOf(p(1, 3)));
        assertEquals(-1, locator.sideOf(p(3, 4)));
        // (4,5) lies on the inner edge of the right arm.
        assertEquals(0, locator.sideOf(p(4, 5)));

        // Passing true reports the opposite orientation and flips the sign of sideOf.
        PointLocator kept = new PointLocator(u, true, kernel);
        assertEquals(PointLocator.RIGHT, kept.getOrientation());
        assertEquals(-1, kept.sideOf(p(1, 3)));
        assertEquals(1, kept.sideOf(p(3, 4)));

        Point2[] picked = locator.collectFromSegments(kernel.makeSegment(p(2, 2), p(4, 2)));
        // Three points come back but only two are distinct, so one end of the notch's bottom edge
        // appears twice.
        assertEquals(3, picked.length);
        assertEquals(Set.of(p(2, 2), p(4, 2)), new HashSet<>(List.of(picked)));
    }

    private static Point2 p(long x, long y) {
        return new Point2(new CheckedBigNumber(x), new CheckedBigNumber(y));
    }
}
