/*
 * Holds a signed 8-bit integer in an int field as a DataValue, with the byte range -128..127
 * enforced only through valueOf. The validate overloads check inclusive bounds and, given a step,
 * alignment to min plus whole steps, accepting only Vint8 bounds. equals and hashCode compare by
 * value.
 */
package com.xiaomi.iot.spec.definitions.property.data.value;

import com.xiaomi.iot.spec.definitions.property.data.DataValue;

import java.util.Objects;

public class Vint8 extends DataValue {
    /**
     * Constructors take any int unchecked, so direct construction can hold values outside the byte
     * range.
     */
    private int value;

    public Vint8(int value){
        this.value = value;
    }
    public Vint8(){
        this.value = 0;
    }

    public static Vint8 valueOf(Object obj){
        if(obj instanceof Integer) {
            // An Integer such as 200 or -129 lies outside the byte range and gives null.
            if(((Integer)obj).intValue() <= Byte.MAX_VALUE && ((Integer) obj).intValue() >= Byte.MIN_VALUE) {
                return new Vint8(((Integer) obj).intValue());
            }else {
                return null;
            }
        }

        if(obj instanceof String){
            try {
                // Byte.valueOf rejects "200" by throwing NumberFormatException, so out-of-range
                // and malformed text both end as null.
                return new Vint8(Byte.valueOf((String) obj));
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
        // Only an exact Vint8 can be equal.
        if ((obj == null) || (Vint8.class != obj.getClass())) {
            return false;
        }
        Vint8 number = (Vint8) obj;
        return value == number.value;
    }

    @Override
    public Object getObjectValue() {
        // Returned boxed as an Integer, not a Byte.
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
        if (max.getClass() != Vint8.class) {
            return false;
        }
        Vint8 maxByte = (Vint8) max;
        return this.value <= maxByte.value;
    }

    @Override
    public String toString() {
        return String.valueOf(this.value);
    }

    @Override
    public boolean validate(DataValue min, DataValue max) {
        if(min.getClass() != Vint8.class || max.getClass() != Vint8.class) return false;
        Vint8 minByte=(Vint8)min;
        Vint8 maxByte=(Vint8)max;
        return value >= minByte.value && value <= maxByte.value;
    }

    @Override
    public boolean validate(DataValue min, DataValue max, DataValue step) {
        if(min.getClass() != Vint8.class || max.getClass() != Vint8.class || step.getClass() != Vint8.class) return false;
        int minN=((Vint8)min).value;
        int maxN=((Vint8)max).value;
        int stepN=((Vint8)step).value;
        // With min 0, max 100, step 5, value 15 passes and 17 fails with remainder 2; a step of
        // zero or less returns false before the modulo runs.
        return this.value >= minN && this.value <=maxN && stepN > 0 && (value-minN)%stepN == 0;
    }
}
