/*
 * Declares the classification, arithmetic and transcendental primitives that Value delegates to.
 * getPlatformInstance builds a new PValueMath on every call. Value uses the result of getType
 * directly as one of its type codes and range-checks only TYPE_DOUBLE results.
 */
package com.lanvetix.q.model;

import com.lanvetix.platform.PValueMath;
import com.lanvetix.q.QObject;

public abstract class ValueMath extends QObject
{
    //
    // Construction.
    //
    static ValueMath getPlatformInstance()
    {
        return new PValueMath();
    }

    //
    // Classification.
    //
    protected abstract int getType(double x);

    //
    // Operations.
    //
    protected abstract double add(double x, double y);
    protected abstract double subtract(double x, double y);
    protected abstract double multiply(double x, double y);
    protected abstract double divide(double x, double y);
    protected abstract double power(double x, double y);
    protected abstract double negative(double x);
    protected abstract double sqrt(double x);
    protected abstract double naturalLog(double x);
    protected abstract double exponential(double x);
    protected abstract double sin(double x);
    protected abstract double cos(double x);
    protected abstract double tan(double x);
    protected abstract double arcSin(double x);
    protected abstract double arcCos(double x);
    protected abstract double arcTan(double x);
}
