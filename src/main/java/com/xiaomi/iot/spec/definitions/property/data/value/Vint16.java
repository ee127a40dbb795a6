/*
 * Holds a signed 16-bit integer in an int field as a DataValue, with the short range enforced only
 * when built through valueOf. validate checks inclusive bounds and, given a step, that the value
 * is min plus a whole number of steps. equals and hashCode compare by value, so instances behave
 * consistently in hashed collections.
 */
package com.xiaomi.iot.spec.definitions.property.data.value;

import com.xiaomi.iot.spec.definitions.property.data.DataValue;

import java.util.Objects;

public class Vint16 extends DataValue {
    /**
     * Constructors accept any int without a range check, so code that bypasses valueOf must keep
     * the value within -32768..32767 itself.
     */
    private int value;

    public Vint16(int value){
        this.value = value;
    }
    public Vint16(){
        this.value = 0;
    }

    public static Vint16 valueOf(Object obj){
        if(obj instanceof Integer) {
            // An Integer outside the short range, such as 40000, gives null.
            if(((Integer)obj).intValue() <= Short.MAX_VALUE && ((Integer) obj).intValue() >= Short.MIN_VALUE) {
                return new Vint16(((Integer) obj).intValue());
            }else {
                return null;
            }
        }
        if(obj instanceof String){
            try {
                // Short.valueOf enforces the range while parsing, so "40000" throws
                // NumberFormatException and ends in null like any malformed text.
                return new Vint16(Short.valueOf((String) obj));
            }catch (NumberFormatException e){
                return null;
            }
        }
        return null;

    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // Requires the exact class, so a subclass instance never compares equal.
        if ((obj == null) || (Vint16.class != obj.getClass())) {
            return false;
        }
        Vint16 number = (Vint16) obj;
        return value == number.value;
    }

    @Override
    public Object getObjectValue() {
        // Returned boxed as an Integer, not a Short.
        return value;
    }

    public int getValue() {
        return value;
    }

    @Override
    public int hashCode() {
        return Objects.hash(value);
    }

    @Override
    public boolean lessEquals(DataValue max) {
        // A bound of another DataValue class gives false; a null bound throws
        // NullPointerException.
        if (max.getClass() != Vint16.class) {
            return false;
        }
        Vint16 maxShort = (Vint16) max;
        return this.value <= maxShort.value;
    }

    @Override
    public String toString() {
        return String.valueOf(this.value);
    }

    @Override
    public boolean validate(DataValue min, DataValue max) {
        if(min.getClass() != Vint16.class || max.getClass() != Vint16.class) return false;
        Vint16 minShort=(Vint16)min;
        Vint16 maxShort=(Vint16)max;
        return value >= minShort.value && value <= maxShort.value;
    }

    @Override
    public boolean validate(DataValue min, DataValue max, DataValue step) {
        if(min.getClass() != Vint16.class || max.getClass() != Vint16.class || step.getClass() != Vint16.class) return false;
        int minN=((Vint16)min).value;
        int maxN=((Vint16)max).value;
        int stepN=((Vint16)step).value;
        // With min 0, max 100, step 5, value 15 passes because 15 % 5 is 0 and 17 fails with
        // remainder 2; stepN > 0 is tested before the modulo, so a zero step returns false instead
        // of throwing ArithmeticException.
        return this.value >= minN && this.value <=maxN && stepN > 0 && (value-minN)%stepN == 0;
    }
}
