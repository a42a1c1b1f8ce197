/*
 * Represents a calculator number as a tagged value: a double with a count of significant digits,
 * or one of the zero, error and unknown states. Factory methods build values from text or doubles.
 * Each arithmetic factory consumes its operands by destroying them or returning one as the result,
 * so callers must not touch an operand after passing it. In every binary operation unknown wins
 * over error, and the first operand is checked before the second. All arithmetic goes through the
 * shared ValueMath that init sets up, and getString renders a value in positional or scientific
 * form according to its digit count.
 */
package com.lanvetix.q.model;

import com.lanvetix.q.QObject;
import com.lanvetix.q.mathtext.Node;
import com.lanvetix.q.util.IntUtils;
import com.lanvetix.q.util.StringUtils;
import com.lanvetix.q.util.StringWriter;

public class Value extends QObject
{
    // Value type flags.
    public static final int TYPE_DOUBLE = 0;
    public static final int TYPE_ZERO = 1;
    public static final int TYPE_ERROR = 2;
    public static final int TYPE_UNKNOWN = 3;

    // Friend.
    private static ValueMath vm_;

    // Constant data.
    private static final int MAX_POWER = 99;
    /**
     * Number of digits printed when no count is recorded, and the cap above which create resets a
     * count to 0.
     */
    private static final int MAX_DIGITS = 10;
    
    /**
     * Exponents down to -MAX_INDENT still print positionally, so 0.05 prints as 0.05 but 0.005
     * switches to scientific form.
     */
    private static final int MAX_INDENT = 2;

    private static final double PI = 3.1415926536;
    private static final double RADIANS_PER_DEGREE = 0.01745329252;

    private static final String TEXT_ERROR = "#ERR";
    private static final String TEXT_UNKNOWN = "???";

    // Dynamic data.
    private int type_;
    private double double_;
    /**
     * Number of significant digits. A value of 0 means no count is recorded, and it stays 0 for
     * every non-double type.
     */
    private int sigCount_;

    // Constant.
    private static double maxValue_;
    /**
     * init sets these bounds: magnitudes at or above 9e99 become errors and magnitudes below 1e-99
     * become zero, which keeps every printed exponent to two digits.
     */
    private static double minValue_;

    /**
     * Returns floor(log10(|value|)), or -MAX_POWER for zero. For example 250 gives 2 and 0.05
     * gives -2.
     */
    private static int getB(double value)
    {
        if (value == 0.0)
        {
            return -MAX_POWER;
        }
        if (value < 0)
        {
            value = -value;
        }
        // The 1e-11 nudge keeps an exact power such as 1000 from landing just below 3.
        double bValue = (vm_.naturalLog(value) / vm_.naturalLog(10.0)) +
            1.0E-11;
        // The cast truncates toward zero, so a negative log loses one more: 0.05 gives -1.301,
        // which casts to -1 and returns -2.
        return bValue >= 0 ? (int)bValue  : (int)bValue - 1;
    }

    boolean isNegative()
    {
        return ((isValid()) && (double_ < 0)) ? true : false;
    }
        
    int getType()
    {
        return type_;
    }

    static void init()
    {
        // Must run before any value is built, because vm_ and both bounds are set only here.
        vm_ = ValueMath.getPlatformInstance();
        maxValue_ = 9.0 * vm_.power(10.0, MAX_POWER);
        minValue_ = vm_.power(10.0, -MAX_POWER);
    }

    private Value(int type)
    {
        type_ = type;
    }

    boolean isValid()
    {
        switch (type_)
        {
            case TYPE_DOUBLE:
            case TYPE_ZERO:
                return true;
            default:
                return false;
        }
    }

    String getString()
    {
        switch (type_)
        {
            case TYPE_UNKNOWN:
                return TEXT_UNKNOWN;
            case TYPE_ZERO:
                return "0";
            case TYPE_ERROR:
                return TEXT_ERROR;
        }

        //
        // The digits are printed from the absolute value; a negative value gets a leading '-'.
        //
        StringWriter sw = StringWriter.getPlatformInstance();
        // Works on a local magnitude so the field itself is left unchanged.
        double double_ = this.double_;
        if (double_ < 0)
        {
            double_ = -double_;
            sw.appendChar('-');
        }

        //
        // If there are no significant digits in this number, and it is an integral number, we print
        // it in a simple format.
        //
        boolean exact = (sigCount_ == 0) && (double_ == ((int)double_));
        
        //
        // Take the log of the double and the corresponding power.
        //
        int b = getB(double_);

        //
        // Power of ten and the mantissa.
        //
        double power = vm_.power(10.0, b);
        // Mantissa in the range 1 to 10, for example 1.2345 for 1234.5.
        double value = double_ / power;

        //
        // The number of digits before the decimal dot.
        //
        int preDot;

        //
        // The current digit being printed.
        //
        int mantissa;

        //
        // The number of digits to print.
        //
        int digits;

        //
        // Do we print scientific notation at all?
        //
        boolean sciNotation;

        //
        // Special exact value printing.
        //
        if (exact)
        {
            sciNotation = false;
            // Exact form prints every integer digit and no dot. For example 250 with no count has
            // b=2, so it prints three digits, and the 5e-3 nudge makes the digits 2, 5 and 0.
            digits = b + 1;
            preDot = digits;
            // Adding half a unit in the last printed place makes the truncating digit loop round
            // to nearest.
            value = value + 5.0 * vm_.power(10.0, -digits);
            b = 0;
        }
        else
        {
            //
            // Normal printing.
            //
            preDot = 1;
            // For example 1234.5 with no count prints 10 digits, and b=3 sets preDot to 4, giving
            // 1234.500000.
            digits = (sigCount_ > 0) ? sigCount_ : MAX_DIGITS;

            //
            // Rounding may carry the mantissa up to 10; renormalize it.
            //
            value = value + 5.0 * vm_.power(10.0, -digits);
            // For example 9.99999999999 plus 5e-10 reaches 10, so it becomes 1.0 and b goes up by
            // one.
            if (value >= 10.0)
            {
                value /= 10.0;
                power *= 10.0;
                b++;
            }

            //
            // Take care of indentation.
            //
            if ((b < digits) && (b >= -MAX_INDENT))
            {
                // Positional form needs an exponent below the digit count and no lower than
                // -MAX_INDENT. Otherwise the number prints with one leading digit followed by an
                // exponent.
                sciNotation = false;
                if (b > 0)
                {
                    preDot = b + 1;
                }
                else if (b < 0)
                {
                    // For small values the mantissa is scaled back to the real value and the
                    // leading zeros are added to the count. For example 0.05 with one digit
                    // becomes 0.055 over three digits and prints as 0.05.
                    value = value * power;
                    preDot = 1;
                    digits = digits - b;
                    power = 1.0;
                }
                b = 0;
            }
            else
            {
                sciNotation = true;
            }
        }

        //
        // Print the '0.' prefix if necessary.
        //
        if (preDot <= 0)
        {
            sw.append("0.");
        }

        //
        // Print the digits.
        //
        for (int i = 0; i < digits; i++)
        {
            // Each pass emits the integer part and shifts the next digit up. The dot follows digit
            // number preDot, except in exact form.
            mantissa = (int)value;
            sw.appendChar('0' + mantissa);
            value = ((double)(value - mantissa)) * 10.0;
            if (((i + 1) == preDot) &&
                (!exact))
            {
                sw.appendChar('.');
            }
        }

        //
        // Print power if scientific notation is required.
        //
        if (sciNotation != false)
        {
            // The exponent is written between '&' and ']'. For example 1.5e12 with two digits
            // prints 1.5&12].
            sw.appendChar('&');
            if (b < 0)
            {
                sw.appendChar('-');
                b = -b;
            }
            // The create bounds keep the exponent within -99..99, so at most two digits are
            // needed.
            if (b >= 10)
            {
                int z = b / 10;
                sw.appendChar('0' + z);
                b -= 10 * z;
            }
            sw.appendChar('0' + b);
            sw.appendChar(']');
        }

        //
        // Return the string.
        //
        String string = sw.getString();
        // The writer is released once its text has been taken.
        sw.destroy();
        return string;
    }

    Value createClone()
    {
        // Copies all three fields, so the clone and the original can be destroyed separately.
        Value value = new Value(type_);
        value.double_ = double_;
        value.sigCount_ = sigCount_;
        return value;
    }

    static Value createError()
    {
        return new Value(TYPE_ERROR);
    }

    static Value createUnknown()
    {
        return new Value(TYPE_UNKNOWN);
    }

    static Value createExact(double value)
    {
        // The platform classifies the value, and only a double result is range-checked. For every
        // other type double_ stays 0.0.
        Value q = new Value(vm_.getType(value));
        double t;

        if (q.type_ == TYPE_DOUBLE)
        {
            t = value;
            if (t < 0)
            {
                t = -t;
            }
            if (t >= maxValue_)
            {
                q.type_ = TYPE_ERROR;
            }
            else if (t < minValue_)
            {
                q.type_ = TYPE_ZERO;
            }
            else
            {
                q.double_ = value;
            }
        }

        return q;
    }

    /**
     * Attaches a digit count to a double result. A count above MAX_DIGITS becomes 0, and a
     * non-double result keeps 0.
     */
    static Value create(double value, int sigCount)
    {
        Value q = createExact(value);
        if (q.type_ == TYPE_DOUBLE)
        {
            if (sigCount > MAX_DIGITS)
            {
                sigCount = 0;
            }
            q.sigCount_ = sigCount;
        }
        return q;
    }
    
    static Value createPi()
    {
        return createExact(PI);
    }

    /**
     * Builds the digits as an integer and scales it by place, which loses a factor of ten for each
     * digit after the dot. Leading zeros are not counted, and trailing zeros before the dot count
     * only when a dot follows. For example "12.50" gives 12.5 with 4 digits, "0.050" gives 0.05
     * with 2, and "1200" has no dot, so its count becomes 0.
     */
    static Value createFromString(String string)
    {
        double value = 0.0;
        int digitCount = 0;
        int sigCount = 0;
        double place = 1.0;
        boolean afterDot = false;
        int c;
        int digit;

        for (int i = 0; i < string.length(); i++)
        {
            c = StringUtils.getChar(string, i);
            if (c == '.')
            {
                afterDot = true;
                sigCount = digitCount;
                continue;
            }
            if (afterDot == true)
            {
                place = place / 10;
            }
            digit = c - '0';
            value = (value * ((double)10.0)) + digit;

            if (value > 0.5)
            {
                digitCount++;
            }
            if ((c != '0') || (afterDot == true))
            {
                sigCount = digitCount;
            }
        }
        if (afterDot == false)
        {
            sigCount = 0;
        }

        value = value * place;
        return create(value, sigCount);
    }

    /**
     * Sums the operands and takes the result's count from the coarser last significant place,
     * where b minus the count locates that place for each operand. For example 12.5 (3 digits,
     * place -2) plus 0.125 (3 digits, place -4) gives 12.625 with b=1, so the count is 1-(-2)=3
     * and it prints as 12.6. An operand with count 0 sets no limit.
     */
    static Value createAdd(Value p, Value q)
    {
        Value r;

        if (p.type_ == TYPE_UNKNOWN)
        {
            q.destroy();
            return p;
        }
        
        if (q.type_ == TYPE_UNKNOWN)
        {
            p.destroy();
            return q;
        }
        
        if (p.type_ == TYPE_ERROR)
        {
            q.destroy();
            return p;
        }

        if (q.type_ == TYPE_ERROR)
        {
            p.destroy();
            return q;
        }

        // A zero operand returns the other one unchanged, with its count.
        if (p.type_ == TYPE_ZERO)
        {
            p.destroy();
            return q;
        }

        if (q.type_ == TYPE_ZERO)
        {
            q.destroy();
            return p;
        }

        double value = vm_.add(p.double_, q.double_);

        int bP = getB(p.double_);
        int bQ = getB(q.double_);
        int bR = getB(value);

        int sigCount;

        if (p.sigCount_ == 0)
        {
            if (q.sigCount_ == 0)
            {
                sigCount = 0;
            }
            else
            {
                sigCount =  bR - (bQ - q.sigCount_);
            }
        }
        else if (q.sigCount_ == 0)
        {
            sigCount = bR - (bP - p.sigCount_);
        }
        else
        {
            sigCount = IntUtils.max(bP  - p.sigCount_, bQ - q.sigCount_);
            sigCount = bR - sigCount;
        }

        // A count of 1 or less after cancellation leaves no significant digit, so the sum is
        // replaced by 0. For example 5.0 plus -4.9 has b=-1 against place -2, which gives a count
        // of 1.
        if ((sigCount <= 1) &&
            ((p.sigCount_ + q.sigCount_) > 0))
        {
            value = 0;
        }

        p.destroy();
        q.destroy();
        r = create(value, sigCount);
        return r;
    }

    /**
     * Uses the same precision rules as createAdd. Only a zero first operand differs: it returns
     * the negated second operand.
     */
    static Value createSubtract(Value p, Value q)
    {
        Value r;

        if (p.type_ == TYPE_UNKNOWN)
        {
            q.destroy();
            return p;
        }

        if (q.type_ == TYPE_UNKNOWN)
        {
            p.destroy();
            return q;
        }

        if (p.type_ == TYPE_ERROR)
        {
            q.destroy();
            return p;
        }

        if (q.type_ == TYPE_ERROR)
        {
            p.destroy();
            return q;
        }

        if (p.type_ == TYPE_ZERO)
        {
            p.destroy();
            return createNegative(q);
        }

        if (q.type_ == TYPE_ZERO)
        {
            q.destroy();
            return p;
        }

        double value = vm_.subtract(p.double_, q.double_);

        int bP = getB(p.double_);
        int bQ = getB(q.double_);
        int bR = getB(value);

        int sigCount;

        if (p.sigCount_ == 0)
        {
            if (q.sigCount_ == 0)
            {
                sigCount = 0;
            }
            else
            {
                sigCount =  bR - (bQ - q.sigCount_);
            }
        }
        else if (q.sigCount_ == 0)
        {
            sigCount = bR - (bP - p.sigCount_);
        }
        else
        {
            sigCount = IntUtils.max(bP  - p.sigCount_, bQ - q.sigCount_);
            sigCount = bR - sigCount;
        }

        if ((sigCount <= 1) &&
            ((p.sigCount_ + q.sigCount_) > 0))
        {
            value = 0;
        }

        p.destroy();
        q.destroy();
        r = create(value, sigCount);
        return r;
    }

    /**
     * The result keeps the smaller of two counts, or the only nonzero one. A zero operand is not
     * short-circuited and enters the product as 0.0.
     */
    static Value createMultiply(Value p, Value q)
    {
        Value r;

        if (p.type_ == TYPE_UNKNOWN)
        {
            q.destroy();
            return p;
        }

        if (q.type_ == TYPE_UNKNOWN)
        {
            p.destroy();
            return q;
        }

        if (p.type_ == TYPE_ERROR)
        {
            q.destroy();
            return p;
        }

        if (q.type_ == TYPE_ERROR)
        {
            p.destroy();
            return q;
        }

        double value = vm_.multiply(p.double_, q.double_);

        int sigCount;

        if (p.sigCount_ == 0)
        {
            sigCount = q.sigCount_;
        }
        else if (q.sigCount_ == 0)
        {
            sigCount = p.sigCount_;
        }
        else
        {
            sigCount = IntUtils.min(p.sigCount_, q.sigCount_);
        }

        p.destroy();
        q.destroy();
        r = create(value, sigCount);
        return r;
    }

    /**
     * Uses the same count rules as createMultiply, with the division done by the platform.
     */
    static Value createDivide(Value p, Value q)
    {
        Value r;

        if (p.type_ == TYPE_UNKNOWN)
        {
            q.destroy();
            return p;
        }

        if (q.type_ == TYPE_UNKNOWN)
        {
            p.destroy();
            return q;
        }
        
        if (p.type_ == TYPE_ERROR)
        {
            q.destroy();
            return p;
        }

        if (q.type_ == TYPE_ERROR)
        {
            p.destroy();
            return q;
        }

        double value = vm_.divide(p.double_, q.double_);

        int sigCount;

        if (p.sigCount_ == 0)
        {
            sigCount = q.sigCount_;
        }
        else if (q.sigCount_ == 0)
        {
            sigCount = p.sigCount_;
        }
        else
        {
            sigCount = IntUtils.min(p.sigCount_, q.sigCount_);
        }

        p.destroy();
        q.destroy();
        r = create(value, sigCount);
        return r;
    }

    static Value createPower(Value p, Value q)
    {
        Value r;

        if (p.type_ == TYPE_UNKNOWN)
        {
            q.destroy();
            return p;
        }

        if (q.type_ == TYPE_UNKNOWN)
        {
            p.destroy();
            return q;
        }

        if (p.type_ == TYPE_ERROR)
        {
            q.destroy();
            return p;
        }

        if (q.type_ == TYPE_ERROR)
        {
            p.destroy();
            return q;
        }

        // Any base to a zero power gives an exact 1, zero to a negative power gives an error, and
        // zero to a positive power stays zero.
        if (q.type_ == TYPE_ZERO)
        {
            p.destroy();
            q.destroy();
            return createExact(1.0);
        }

        if (p.type_ == TYPE_ZERO)
        {
            if (q.double_ < 0)
            {
                p.destroy();
                q.destroy();
                return createError();
            }
            q.destroy();
            return p;
        }

        double value = vm_.power(p.double_, q.double_);

        int sigCount;

        if (p.sigCount_ == 0)
        {
            sigCount = q.sigCount_;
        }
        else if (q.sigCount_ == 0)
        {
            sigCount = p.sigCount_;
        }
        else
        {
            sigCount = IntUtils.min(p.sigCount_, q.sigCount_);
        }

        p.destroy();
        q.destroy();
        r = create(value, sigCount);
        return r;
    }

    /**
     * Computes p times ten to the power q, for example 1.5 and 3 give 1500. A zero on either side
     * returns p unchanged.
     */
    static Value createEE(Value p, Value q)
    {
        Value r;

        if (p.type_ == TYPE_UNKNOWN)
        {
            q.destroy();
            return p;
        }

        if (q.type_ == TYPE_UNKNOWN)
        {
            p.destroy();
            return q;
        }

        if (p.type_ == TYPE_ERROR)
        {
            q.destroy();
            return p;
        }

        if (q.type_ == TYPE_ERROR)
        {
            p.destroy();
            return q;
        }

        if (q.type_ == TYPE_ZERO)
        {
            q.destroy();
            return p;
        }

        if (p.type_ == TYPE_ZERO)
        {
            q.destroy();
            return p;
        }

        double value = vm_.multiply(p.double_, vm_.power(10.0, q.double_));

        int sigCount;

        if (p.sigCount_ == 0)
        {
            sigCount = q.sigCount_;
        }
        else if (q.sigCount_ == 0)
        {
            sigCount = p.sigCount_;
        }
        else
        {
            sigCount = IntUtils.min(p.sigCount_, q.sigCount_);
        }

        p.destroy();
        q.destroy();
        r = create(value, sigCount);
        return r;
    }

    /**
     * Zero, error and unknown keep double_ at 0.0, so they come back unchanged. Only negative
     * doubles go to createNegative, which consumes them.
     */
    static Value createAbs(Value p)
    {
        if (p.double_ >= 0)
        {
            return p;
        }
        else
        {
            return createNegative(p);
        }
    }

    /**
     * Non-double types are returned as they are. A double keeps its digit count when negated.
     */
    static Value createNegative(Value p)
    {
        if (p.type_ == TYPE_UNKNOWN)
        {
            return p;
        }

        if (p.type_ == TYPE_ERROR)
        {
            return p;
        }

        if (p.type_ == TYPE_ZERO)
        {
            return p;
        }

        double value = vm_.negative(p.double_);
        int sigCount = p.sigCount_;

        p.destroy();
        return create(value, sigCount);
    }

    static Value createSqrt(Value p)
    {
        if (p.type_ == TYPE_UNKNOWN)
        {
            return p;
        }
        if (p.type_ == TYPE_ERROR)
        {
            return p;
        }

        if (p.type_ == TYPE_ZERO)
        {
            return p;
        }

        double value = p.double_;
        int sigCount = p.sigCount_;

        p.destroy();
        return create(vm_.sqrt(value), sigCount);
    }

    /**
     * Dispatches on the function name. The forward functions convert degrees to radians when the
     * node is flagged, the inverse functions always return degrees, and ln and exp use the value
     * as it is. A zero argument enters as 0.0, and an unrecognised name gives an error.
     */
    static Value createTrig(Node functionNode, Value p)
    {
        if (p.type_ == TYPE_UNKNOWN)
        {
            return p;
        }
        if (p.type_ == TYPE_ERROR)
        {
            return p;
        }

        double value =  p.double_;
        double result;
        int sigCount = p.sigCount_;

        switch (Trig.functionLookup(functionNode.getText()))
        {
        case Trig.FN_SIN:
            if (functionNode.isDegrees_)
            {
                value = value * RADIANS_PER_DEGREE;
            }
            result = vm_.sin(value);
            break;
        case Trig.FN_COS:
            if (functionNode.isDegrees_)
            {
                value = value * RADIANS_PER_DEGREE;
            }
            result = vm_.cos(value);
            break;
        case Trig.FN_TAN:
            if (functionNode.isDegrees_)
            {
                value = value * RADIANS_PER_DEGREE;
            }
            result = vm_.tan(value);
            break;
        case Trig.FN_ASIN:
            result = vm_.arcSin(value) / RADIANS_PER_DEGREE;
            break;
        case Trig.FN_ACOS:
            result = vm_.arcCos(value) / RADIANS_PER_DEGREE;
            break;
        case Trig.FN_ATAN:
            result = vm_.arcTan(value) / RADIANS_PER_DEGREE;
            break;
        case Trig.FN_LN:
            result = vm_.naturalLog(value);
            break;
        case Trig.FN_EXP:
            result = vm_.exponential(value);
            break;
        default:
            return createError();
        }
        p.destroy();
        return create(result, sigCount);
    }

    /**
     * Doubles match when their counts agree and their difference is below the sum of their
     * magnitudes times ten to the minus count. For example 12.5 and 12.51 at 3 digits match
     * because 0.01 < 25.01 * 0.001. Zero matches zero, and error and unknown never match.
     */
    static boolean isMatch(Value p, Value q)
    {
        if (p.type_ != q.type_)
        {
            return false;
        }

        double x;
        double y;
        double diff;
        int sigCount;

        switch (p.type_)
        {
            case TYPE_ZERO:
                return true;
            case TYPE_DOUBLE:
                if (p.sigCount_ != q.sigCount_)
                {
                    return false;
                }
                x = p.double_;
                if (x < 0)
                {
                    x = -x;
                }
                y = q.double_;
                if (y < 0)
                {
                    y = -y;
                }
                diff = p.double_ - q.double_;
                if (diff < 0)
                {
                    diff = -diff;
                }
                sigCount = p.sigCount_;
                if (sigCount == 0)
                {
                    sigCount = MAX_DIGITS;
                }
                return (diff < (x + y) * vm_.power(10.0, -sigCount)) ? true : false;
            case TYPE_ERROR:
                return false;
            case TYPE_UNKNOWN:
                return false;
        }
        return false;
    }
}
