/*
 * Wraps a signed 32-bit int as a DataValue built through valueOf from an Integer or a numeric
 * String. The validate overloads check inclusive bounds and step alignment against Vint32 bounds
 * only, and equals and hashCode compare by value.
 */
package com.xiaomi.iot.spec.definitions.property.data.value;

import com.xiaomi.iot.spec.definitions.property.data.DataValue;

import java.util.Objects;

public class Vint32 extends DataValue {
    private int value;

    public Vint32(int value){
        this.value = value;
    }
    public Vint32(){
        this.value = 0;
    }

    public static Vint32 valueOf(Object obj){
        // Any Integer fits, so no range check is needed; other numeric types such as Long give
        // null.
        if(obj instanceof Integer) return new Vint32(((Integer) obj).intValue());
        if(obj instanceof String){
            try {
                // Text outside the int range or not a number makes Integer.valueOf throw, which is
                // turned into null.
                return new Vint32(Integer.valueOf((String) obj));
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
        // Only an exact Vint32 can be equal.
        if ((obj == null) || (Vint32.class != obj.getClass())) {
            return false;
        }
        Vint32 number = (Vint32) obj;
        return value == number.value;
    }

    @Override
    public Object getObjectValue() {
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
        if (max.getClass() != Vint32.class) {
            return false;
        }
        Vint32 maxInt = (Vint32) max;
        return this.value <= maxInt.value;
    }

    @Override
    public String toString() {
        return String.valueOf(this.value);
    }

    @Override
    public boolean validate(DataValue min, DataValue max) {
        if(min.getClass() != Vint32.class || max.getClass() != Vint32.class) return false;
        Vint32 minInt=(Vint32)min;
        Vint32 maxInt=(Vint32)max;
        return value >= minInt.value && value <= maxInt.value;
    }

    @Override
    public boolean validate(DataValue min, DataValue max, DataValue step) {
        if(min.getClass() != Vint32.class || max.getClass() != Vint32.class || step.getClass() != Vint32.class) return false;
        int minN=((Vint32)min).value;
        int maxN=((Vint32)max).value;
        int stepN=((Vint32)step).value;
        // With min 10, step 3, value 16 passes since (16 - 10) % 3 is 0; stepN > 0 short-circuits
        // before the modulo so a zero step yields false.
        return this.value >= minN && this.value <=maxN && stepN > 0 && (value-minN)%stepN == 0;
    }
}
