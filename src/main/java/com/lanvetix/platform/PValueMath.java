/*
 * Implements the ValueMath operations directly on Java doubles by passing each one to the matching
 * operator or Math method. Bad input therefore gives NaN or infinity rather than an exception, and
 * getType classifies such results.
 */
package com.lanvetix.platform;

import com.lanvetix.q.model.ValueMath;

public class PValueMath extends ValueMath
{
    // 0 = ordinary value, 1 = zero, 2 = infinite or NaN
    protected int getType(double value)
    {
        Double D = new Double(value);
        int type = 0;
        // The non-finite test must come first, because NaN compares unequal to everything and
        // would otherwise fall through to type 0. -0.0 equals 0.0, so it is type 1.
        if (D.isInfinite() || D.isNaN()) type = 2;
        else if (value == 0.0)           type = 1;
        return type;
    }

    protected double add(double v1, double v2)
    {
        return v1 + v2;
    }

    protected double subtract(double v1, double v2)
    {
        return v1 - v2;
    }

    protected double multiply(double v1, double v2)
    {
        return v1 * v2;
    }

    protected double divide(double v1, double v2)
    {
        // Division by zero gives an infinity, or NaN for 0/0, and getType then returns 2.
        return v1 / v2;
    }

    protected double negative(double v)
    {
        return -v;
    }

    protected double sqrt(double v)
    {
        return Math.sqrt(v);
    }

    protected double naturalLog(double v)
    {
        return Math.log(v);
    }

    protected double exponential(double v)
    {
        return Math.exp(v);
    }

    protected double sin(double v)
    {
        return Math.sin(v);
    }

    protected double cos(double v)
    {
        return Math.cos(v);
    }

    protected double tan(double v)
    {
        return Math.tan(v);
    }

    protected double arcSin(double v)
    {
        return Math.asin(v);
    }

    protected double arcCos(double v)
    {
        return Math.acos(v);
    }

    protected double arcTan(double v)
    {
        return Math.atan(v);
    }

    protected double power(double v, double exp)
    {
        return Math.pow(v, exp);
    }
}
