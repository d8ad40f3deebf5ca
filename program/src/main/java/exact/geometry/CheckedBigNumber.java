/*
 * Wraps an exact integer together with a BigInteger that undergoes the same operations, so every
 * result, sign, comparison, equality and double conversion is checked across both and any
 * disagreement raises IllegalStateException. Each arithmetic method builds a new instance from
 * both results, and the private constructor compares their hexadecimal forms before the instance
 * is returned.
 */
package exact.geometry;

import java.math.BigInteger;

/**
 * Exact number backed by a SignedBigInt, whose every result is checked
 * against a BigInteger control value; any mismatch raises an
 * IllegalStateException.
 */

class CheckedBigNumber implements ExactNumber {

    BigInteger control;
    SignedBigInt value;

    public CheckedBigNumber(long number)
    {
        this(SignedBigInt.of(number), BigInteger.valueOf(number));
    }
    
    private CheckedBigNumber(SignedBigInt value, BigInteger control)
    {
        this.value = value;
        this.control = control;
        // Runs on every construction, so a wrong sum, difference, product or negation is caught
        // where it is made rather than when it is later read.
        verifyHex();
    }

    public ExactNumber add(ExactNumber other)
    {
        // Another ExactNumber type has no control value to check against, so it is refused.
        if (!(other instanceof CheckedBigNumber)) {
            throw new IllegalArgumentException("Argument not a CheckingBigIntegerNT");
        }
        CheckedBigNumber that = (CheckedBigNumber) other;
        return new CheckedBigNumber(value.add(that.value), control.add(that.control));
    }
    
    public ExactNumber subtract(ExactNumber other)
    {
        if (!(other instanceof CheckedBigNumber)) {
            throw new IllegalArgumentException("Argument not a CheckingBigIntegerNT");
        }
        CheckedBigNumber that = (CheckedBigNumber) other;
        return new CheckedBigNumber(value.subtract(that.value), control.subtract(that.control));
    }
    
    public ExactNumber multiply(ExactNumber other)
    {
        if (!(other instanceof CheckedBigNumber)) {
            throw new IllegalArgumentException("Argument not a CheckingBigIntegerNT");
        }
        CheckedBigNumber that = (CheckedBigNumber) other;
        return new CheckedBigNumber(value.multiply(that.value), control.multiply(that.control));
    }

    public int signum()
    {
        int sign = value.getSign();
        if (sign != control.signum()) throw new IllegalStateException("Sign is not equal to control");
        return sign;
    }

    public ExactNumber negate()
    {
        return new CheckedBigNumber(value.negate(), control.negate());
    }

    public int compareTo(Object o)
    {
        if (!(o instanceof CheckedBigNumber)) {
            throw new IllegalArgumentException("Argument not a CheckingBigIntegerNT");
        }
        CheckedBigNumber that = (CheckedBigNumber) o;
        // The two results must match exactly, so compareValue has to return -1, 0 or 1 as
        // BigInteger.compareTo does.
        int comparison = value.compareValue(that.value);
        if (comparison != control.compareTo(that.control)) {
            throw new IllegalStateException("Comparison is not equal to control");
        }
        return comparison;
    }

    public boolean equals(Object o)
    {
        if (o == this) return true;
        if (!(o instanceof CheckedBigNumber)) return false;
        CheckedBigNumber that = (CheckedBigNumber) o;
        boolean valueEquality = value.equals(that.value);
        if (valueEquality != control.equals(that.control)) {
            throw new IllegalStateException("Different equality for value and control");
        }
        return valueEquality;
    }

    public int hashCode()
    {
        // Hashes only the SignedBigInt; equal objects have equal values, so they hash alike.
        return value.hashCode();
    }
    
    public double doubleValue()
    {
        double doubleValue = value.doubleValue();
        // The tolerance scales with the result: near 1.0E10 the two doubles may differ by up to
        // 1000. SignedBigInt.doubleValue sums only its top three words, so exact agreement is not
        // demanded.
        if (Math.abs(doubleValue-control.doubleValue()) > Math.abs(1.0E-7*doubleValue)) {
            throw new IllegalStateException("Double value is not equal to control");
        }
        return doubleValue;
    }
    
    private void verifyHex()
    {
        // BigInteger.toString(16) gives lowercase digits, no leading zeros and a leading minus
        // sign, the form toHexString produces, so equal strings mean equal values.
        if (!value.toHexString().equals(control.toString(16))) {
            throw new IllegalStateException("Value is not equal to control");
        }
    }
    
}
