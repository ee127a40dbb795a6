/*
 * Wraps a signed 64-bit long as a DataValue, built through valueOf from an Integer, a Long or a
 * numeric String. The validate overloads accept only Vint64 bounds and check an inclusive range
 * and optional step alignment. equals and hashCode compare by value.
 */
package com.xiaomi.iot.spec.definitions.property.data.value;

import com.xiaomi.iot.spec.definitions.property.data.DataValue;

import java.util.Objects;

public class Vint64 extends DataValue{
    private long value;

    public Vint64(long value){
        this.value = value;
    }
    public Vint64(){
        this.value = 0;
    }

    public static Vint64 valueOf(Object obj){
        // Integer input is widened to long; Short, Byte and other types give null.
        if(obj instanceof Integer) return new Vint64(((Integer) obj).intValue());
        if(obj instanceof Long) return new Vint64(((Long) obj).longValue());
        if(obj instanceof String){
            try {
                // Text that is not a number or lies beyond the long range makes Long.valueOf throw
                // and yields null.
                return new Vint64(Long.valueOf((String) obj));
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
        // Only an exact Vint64 can be equal.
        if ((obj == null) || (Vint64.class != obj.getClass())) {
            return false;
        }
        Vint64 number = (Vint64) obj;
        return value == number.value;
    }

    @Override
    public Object getObjectValue() {
        // Returned boxed as a Long.
        return value;
    }

    public long getValue() {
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
        if (max.getClass() != Vint64.class) {
            return false;
        }
        Vint64 maxLong = (Vint64) max;
        return this.value <= maxLong.value;
    }

    @Override
    public String toString() {
        return String.valueOf(this.value);
    }

    @Override
    public boolean validate(DataValue min, DataValue max) {
        if(min.getClass() != Vint64.class || max.getClass() != Vint64.class) return false;
        Vint64 minLong=(Vint64)min;
        Vint64 maxLong=(Vint64)max;
        return value >= minLong.value && value <= maxLong.value;
    }

    @Override
    public boolean validate(DataValue min, DataValue max, DataValue step) {
        if(min.getClass() != Vint64.class || max.getClass() != Vint64.class || step.getClass() != Vint64.class) return false;
        long minN=((Vint64)min).value;
        long maxN=((Vint64)max).value;
        long stepN=((Vint64)step).value;
        // With min -10, step 4, value 6 passes since (6 - (-10)) % 4 is 0; a zero or negative step
        // fails before the modulo is evaluated.
        return this.value >= minN && this.value <=maxN && stepN > 0 && (value-minN)%stepN == 0;
    }
}
