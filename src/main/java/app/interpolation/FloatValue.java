/*
 * A mutable float holder that can be serialized, for use as a tween target. Equality and hashing
 * use the float's bit pattern, so NaN equals NaN while 0.0 and -0.0 are not equal.
 */
package app.interpolation;

import java.io.Serializable;

public class FloatValue implements Serializable {
    public float value;

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if (o == null || getClass() != o.getClass())
            return false;

        FloatValue that = (FloatValue) o;
        // Comparing bit patterns rather than using == keeps equals consistent with hashCode, which
        // hashes the same bits.
        return Float.floatToIntBits(value) == Float.floatToIntBits(that.value);
    }

    @Override
    public int hashCode() {
        return Float.floatToIntBits(value);
    }

    public FloatValue() {}

    public FloatValue(float v) {
        value = v;
    }

    @Override
    public String toString() {
        return new StringBuilder("(").append(value).append(")").toString();
    }
}
