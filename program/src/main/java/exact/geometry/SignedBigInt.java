/*
 * Arbitrary-precision integers stored as a sign of -1, 0 or 1 plus 32-bit words read as unsigned,
 * lowest first, with no zero word on top, so zero has no words. Addition and subtraction use the
 * two signs and compareMagnitude to decide whether to add or subtract magnitudes and which sign
 * the result takes, while multiplication works on 16-bit halves. Results come back through the
 * (sign, words) constructor, whose trimming is what compareMagnitude and equals rely on.
 */
package exact.geometry;

import app.util.DoubleCompare;
import java.util.Arrays;

/**
 * Implements immutable integer numbers of arbitrary size with
 * a sign-and-magnitude representation; the magnitude is held as
 * 32-bit words, lowest word first.
 */

class SignedBigInt {
        
    /**
     * Cache of powers of 2^32 for doubleValue; a slot still holding 0.0 is filled on demand by
     * wordPower.
     */
    private final static double[] powers = new double[20];
    private final static long WORD_MASK = (1L << Integer.SIZE)-1;
    
    static final SignedBigInt ZERO = of(0);
    static final SignedBigInt ONE = of(1);
    
    static {
        powers[0] = 1.0;
        powers[1] = Math.pow(2.0, 32.0);
    }
    
    private final int sign;
    
    private final int[] words;
    
    /**
     * Exactly equivalent to the corresponding constructor, yet shorter/simpler
     * to type and read
     */
    public static SignedBigInt of(long v)
    {
        return new SignedBigInt(v);
    }

    /**
     * Create a new immutable integer number equal to the passed signed long
     * value
     */
    private SignedBigInt(long v)
    {
        sign = signOf(v);
        if (sign == 0) {
            words = new int[] {};
        } else {
            // The absolute value is split into a low word and, if nonzero, a high word: 7 becomes
            // {7}, while 2^32+5 becomes {5, 1}.
            long sample = v > 0 ? v : -v;
            int highWord = (int) (sample>>Integer.SIZE);
            if (highWord == 0) {
                words = new int[] {
                    (int) (sample&WORD_MASK)
                };
            } else {
                words = new int[] {
                    (int) (sample&WORD_MASK),
                    highWord
                };    
            }
        }
    }
    
    /**
     * Create a new immutable integer number with the passed sign and words
     */
    SignedBigInt(int sign, int[] words)
    {
        this.sign = sign;
        // Trims zero words above the highest nonzero one, so {3, 0, 0} is stored as {3} and an
        // all-zero array becomes empty; an untrimmed array is kept without copying.
        if (words.length == 0 || words[words.length-1] != 0) {
            this.words = words;
        } else {
            int index = highestNonZeroIndex(words);
            this.words = (index == words.length-1) ?
                words :
                truncate(words, index);
        }
    }

    public SignedBigInt add(SignedBigInt other)
    {
        if (sign == 0) return other;
        if (other.sign == 0) return this;
        // With opposite signs the smaller magnitude is taken from the larger and the larger one's
        // sign is kept: 5 + (-3) compares 5 > 3, giving sign +1 and words {2}; equal magnitudes
        // cancel to ZERO.
        if (sign != other.sign) {
            int comparison = compareMagnitude(this, other);
            if (comparison < 0) {
                return new SignedBigInt(-sign, subtractMagnitudes(other.words, words));
            }
            if (comparison > 0) {
                return new SignedBigInt(sign, subtractMagnitudes(words, other.words));
            }
            return SignedBigInt.ZERO;
        }
        return new SignedBigInt(sign, addMagnitudes(words, other.words));
    }

    public SignedBigInt subtract(SignedBigInt other)
    {
        if (sign == 0) return other.negate();
        if (other.sign == 0) return this;
        // Opposite signs add magnitudes and keep this sign: -4 - 6 gives -(4+6) = -10.
        if (sign != other.sign) {
            return new SignedBigInt(sign, addMagnitudes(words, other.words));
        }
        // Same signs: the larger magnitude decides, so 3 - 8 gives -(8-3) = -5.
        int comparison = compareMagnitude(this, other);
        if (comparison < 0) {
            return new SignedBigInt(-sign, subtractMagnitudes(other.words, words));
        } else if (comparison > 0) {
            return new SignedBigInt(sign, subtractMagnitudes(words, other.words));
        }
        return SignedBigInt.ZERO;
    }
    
    private static int[] addMagnitudes(int[] p, int[] q)
    {
        if (p.length < q.length) return addMagnitudes(q, p);
        int[] sum = new int[p.length];
        int carry = 0;
        int t;
        int i;
        for (i=0; i<q.length; i++) {
            t = p[i]+q[i]+carry;
            sum[i] = t;
            // The carry is bit 31 of this expression: set when both top bits were 1, or when one
            // was 1 and the sum's top bit came out 0.
            carry = (((p[i]&q[i])|((p[i]|q[i])&~t))>>>(Integer.SIZE-1));
        }
        for (int j=i; j<p.length; j++) {
            t = p[j]+carry;
            sum[j] = t;
            carry = ((p[j]&~t)>>>(Integer.SIZE-1));
        }
        if (carry != 0) {
            int[] newSum = new int[sum.length+1];
            System.arraycopy(sum, 0, newSum, 0, sum.length);
            sum = newSum;
            sum[p.length] = carry;
        }
        return sum;
    }

    /**
     * Callers pass the larger magnitude first, as found by compareMagnitude, so no borrow is left
     * at the end.
     */
    private static int[] subtractMagnitudes(int[] p1, int[] q1)
    {
        final int[] subB = p1;
        final int[] subS = q1;
        int[] subR = new int[subB.length];
        int subM = 0;
        for (int i=0; i<subS.length; i++) {
            int j = subB[i]-subS[i]-subM;
            subR[i] = j;
            // The borrow is bit 31 of this expression: set when the subtrahend's top bit is 1 and
            // the minuend's is 0, or when both match and the difference's top bit is 1.
            subM = ((~subB[i]&subS[i])|((~(subB[i]^subS[i]))&j))>>>(Integer.SIZE-1);
        }
        for (int i=subS.length; i<subB.length; i++) {
            int j = subB[i]-subM;
            subR[i] = j;
            subM = (~subB[i]&j)>>>(Integer.SIZE-1);
        }
        if (subM != 0) subR[subB.length] = subM;
        return subR;
    }

    public SignedBigInt multiply(SignedBigInt other)
    {
        if (sign == 0 || other.sign == 0) return SignedBigInt.ZERO;
        // schoolbook multiplication on 16-bit halves of the words
        int[] multiplier = other.words;
        // With 16-bit digits each digit product stays below 2^32, so multiplyAccumulate can keep
        // it in an int and read it back unsigned with >>>.
        int[] halves = splitHalves(words);
        // Counted in 16-bit digits: each multiplier word contributes two digits, applied at
        // offsets 2i and 2i+1.
        int[] product = new int[halves.length+2*multiplier.length];
        for (int i=0; i<multiplier.length; i++) {
            multiplyAccumulate(multiplier[i]&0x0000ffff, 2*i, halves, product);
            multiplyAccumulate((multiplier[i]&0xffff0000)>>>(Short.SIZE), 2*i+1, halves, product);
        }
        return new SignedBigInt(sign*other.sign, joinHalves(product));
    }
    
    private static int[] splitHalves(int[] w)
    {
        int[] h = new int[w.length*2];
        for (int i=0; i<w.length; i++) {
            h[i*2] = w[i]&0x0000ffff;
            h[i*2+1] = (w[i]&0xffff0000)>>>Short.SIZE;
        }
        return h;
    }
    
    private static int[] joinHalves(int[] h)
    {
        // Leading zero digits are dropped first; an odd count leaves a lone last digit as the top
        // word, so {0x1234, 0x5678, 0x9} packs into {0x56781234, 0x9}.
        int effectiveLength = significantLength(h);
        int[] w = new int[(effectiveLength+1)/2];
        for (int i=0; i<(effectiveLength%2==0?w.length:w.length-1); i++) {
            w[i] = h[2*i]+(h[2*i+1]<<Short.SIZE);
        }
        if (effectiveLength%2 != 0) w[w.length-1] = h[effectiveLength-1];
        return w;
    }
    
    static void multiplyAccumulate(int mul, int offset, int[] a, int[] accumulator)
    {
        int carry = 0;
        for (int i=0; i<a.length; i++) {
            // The top slot below is assigned, not added, which works because each call's offset is
            // one past the previous one, so that slot is still unwritten.
            int t = accumulator[offset+i]+(a[i]*mul)+carry;
            accumulator[offset+i] = t&0x0000ffff;
            carry = t>>>Short.SIZE;
        }
        accumulator[offset+a.length] = carry;
    }

    public SignedBigInt negate()
    {
        return new SignedBigInt(-sign, words);
    }

    public SignedBigInt square()
    {
        return multiply(this);
    }

    public SignedBigInt pow(int p)
    {
        if (p < 0) throw new ArithmeticException("Negative exponent");
        if (p == 0) return SignedBigInt.ONE;
        if (p == 1) return this;
        SignedBigInt base = this;
        SignedBigInt result = SignedBigInt.ONE;
        // Square-and-multiply over the bits of p: for p = 5 (binary 101) the result picks up base
        // and base^4, giving base^5.
        for (; p != 0; p >>= 1) {
            if ((p&0x1) != 0) {
                result = result.multiply(base);
            }
            base = base.square();
        }
        return result;
    }

    public int getSign()
    {
        return sign;
    }
    
    public double doubleValue()
    {
        if (sign == 0) return 0.0;
        double doubleValue = 0;
        // When there are more than three words only the top three are summed; they already hold at
        // least 65 significant bits, more than a double keeps.
        for (int i=Math.max(0, words.length-3); i<words.length; i++) {
            if (words[i] >= 0) {
                doubleValue += words[i]*wordPower(i);
            } else {
                // A word with bit 31 set is negative as an int; adding 2^32 restores its unsigned
                // value, so -1 counts as 4294967295.
                doubleValue += (words[i]+powers[1])*wordPower(i);
            }
        }
        return sign < 0 ? -doubleValue : doubleValue;
    }
    
    private static double wordPower(int p)
    {
        // Exponents past the table are computed every time; inside it, a power is stored once,
        // from the previous power when that is cached.
        if (p >= powers.length) return Math.pow(powers[1], p);
        if (powers[p] != 0) return powers[p];
        if (powers[p-1] != 0) return powers[p] = powers[p-1]*powers[1];
        return powers[p] = Math.pow(powers[1], p);
    }
    
    public long longValue()
    {
        switch (words.length) {
            case 0: return 0;
            // Only the lowest two words are read, so the result is exact only when fitsInLong
            // holds.
            case 1: return sign*unsignedWord(words[0]);
            default: return sign*(((long) words[1]<<Integer.SIZE)+unsignedWord(words[0]));
        }
    }
    
    private static long unsignedWord(int v)
    {
        return WORD_MASK&v;
    }
    
    public String toString()
    {
        return toHexString();
    }
    
    String toHexString()
    {
        // Digits are appended lowest first and the buffer is reversed: lower words give eight
        // digits each, zeros included, the top word stops at its last nonzero digit, and the minus
        // appended last ends up in front, so words {1, 2} print as 200000001.
        if (sign == 0) return "0";
        StringBuffer buffer = new StringBuffer(words.length*(Integer.SIZE/4+3));
        for (int i=0; i<words.length-1; i++) {
            int word = words[i];
            for (int j=0; j<Integer.SIZE/4; j++) {
                buffer.append(digitChar(word&0xf));
                word = word>>>4;
            }
        }
        for (int word=words[words.length-1]; word!=0; word=word>>>4) buffer.append(digitChar(word&0xf));
        if (sign < 0) buffer.append('-');
        buffer.reverse();
        return buffer.toString();
    }

    private static String digitChar(int i)
    {
        if (i < 10) return String.valueOf(i);
        switch (i) {
            case 10: return "a";
            case 11: return "b";
            case 12: return "c";
            case 13: return "d";
            case 14: return "e";
            case 15: return "f";
            default: throw new IllegalArgumentException();
        }
    }

    public int compareTo(Object o)
    {
        return compareValue((SignedBigInt) o);
    }
    
    public int compareValue(SignedBigInt other)
    {
        // Sign decides first; with equal nonzero signs the magnitude result is flipped for
        // negatives, so -5 ranks below -3.
        int si = DoubleCompare.compare(sign, other.sign);
        if (si != 0) return si;
        if (sign == 0) return 0;
        return sign*compareMagnitude(this, other);
    }
    
    private static int compareMagnitude(SignedBigInt x, SignedBigInt y)
    {
        // Since no magnitude has a zero top word, more words means a larger magnitude; equal
        // lengths are compared from the highest word down.
        int li = DoubleCompare.compare(x.words.length, y.words.length);
        if (li != 0) return li;
        for (int i=x.words.length-1; i>=0; i--) {
            int wi = compareWords(x.words[i], y.words[i]);
            if (wi != 0) return wi;
        }
        return 0;
    }
    
    private static int compareWords(int w1, int w2)
    {
        // Unsigned order: an int with bit 31 set exceeds any non-negative one, and two words on
        // the same side of that bit compare as ints.
        if (w1 < 0) {
            if (w2 < 0) {
                return DoubleCompare.compare(w1, w2);
            } else {
                return 1;
            }
        } else if (w2 < 0) {
            return -1;
        } else {
            return DoubleCompare.compare(w1, w2);
        }
    }
    
    /**
     * Tell whether the magnitude fits in a signed long
     */
    boolean fitsInLong()
    {
        // Two words fit only if the high word's top bit is clear, leaving the sign bit of a long
        // free.
        return words.length < 2 || words.length == 2 && (words[1]&0x80000000) == 0;
    }
    
    public boolean equals(Object o)
    {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SignedBigInt that = (SignedBigInt) o;
        if (this.sign != that.sign) return false;
        if (this.words.length != that.words.length) return false;
        return Arrays.equals(this.words, that.words);     
    }
    
    public int hashCode()
    {
        int hash = 0;
        // Multiplying by sign gives zero the hash 0 and gives x and -x opposite hashes.
        for (int i=0; i<words.length; i++) hash = 31*hash+words[i];
        return sign*hash;
    }
    
    /**
     * Provide access to the internal magnitude words
     */ 
    int[] getWords()
    {
        // Returns the internal array itself, so callers must not write to it.
        return words;
    }
    
    static int signOf(long v)
    {
        return (v == 0) ? 0 : ((v < 0) ? -1 : 1);
    }
    
    private static int significantLength(int[] w)
    {
        int s = w.length;
        while (w[s-1] == 0) s--;
        return s;
    }

    private static int highestNonZeroIndex(int[] v)
    {
        for (int i=v.length-1; i>=0; i--) {
            if (v[i] != 0) return i;
        }
        return -1;
    }
    
    private static int[] truncate(int[] v, int i)
    {
        final int[] result = new int[i+1];
        System.arraycopy(v, 0, result, 0, result.length);
        return result;
    }
    
}
