/*
 * Holds an unsigned 32-bit value, 0..4294967295, in a long field so the whole range fits, as a
 * DataValue. valueOf accepts a Long, an Integer or a numeric String and applies the unsigned
 * bounds, returning null otherwise. The validate overloads accept only Vuint32 bounds and check an
 * inclusive range and optional step alignment; equals and hashCode compare by value.
 */
package com.xiaomi.iot.spec.definitions.property.data.value;

import com.xiaomi.iot.spec.definitions.property.data.DataValue;

import java.util.Objects;

public class Vuint32 extends DataValue {
    /**
     * Constructors accept any long unchecked, so only valueOf guarantees the 0..4294967295 range.
     */
    private long value;

    public Vuint32(long value){
        this.value = value;
    }
    public Vuint32(){
        this.value = 0;
    }

    public static Vuint32 valueOf(Object obj){

        if(obj instanceof Long) {
            // A Long of 4294967296 or any negative Long gives null.
            if(((Long)obj).longValue() >= 0 && ((Long)obj).longValue() <= 0xFFFFFFFFL){
                return new Vuint32(((Long)obj).longValue());
            }else{
                return null;
            }
        }
        if(obj instanceof Integer) {
            // Only negatives need rejecting here, because every non-negative int is below
            // 4294967295.
            if(((Integer)obj).intValue() < 0){
                return null;
            }
            return new Vuint32(((Integer)obj).intValue());
        }
        if(obj instanceof String){
            try {
                // Text is parsed as a long so values above the int maximum, such as "4000000000",
                // can be accepted; "4294967296" parses but fails the range check.
                long value=Long.valueOf((String) obj);
                if(value >= 0 && value <= 0xFFFFFFFFL){
                    return new Vuint32(value);
                }else{
                    return null;
                }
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
        // Only an exact Vuint32 can be equal.
        if ((obj == null) || (Vuint32.class != obj.getClass())) {
            return false;
        }
        Vuint32 number = (Vuint32) obj;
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
        if (max.getClass() != Vuint32.class) {
            return false;
        }
        Vuint32 maxInt = (Vuint32) max;
        return this.value <= maxInt.value;
    }

    @Override
    public String toString() {
        return String.valueOf(this.value);
    }

    @Override
    public boolean validate(DataValue min, DataValue max) {
        if(min.getClass() != Vuint32.class || max.getClass() != Vuint32.class) return false;
        Vuint32 minU=(Vuint32)min;
        Vuint32 maxU=(Vuint32)max;
        return value >= minU.value && value <= maxU.value;
    }

    @Override
    public boolean validate(DataValue min, DataValue max, DataValue step) {
        if(min.getClass() != Vuint32.class || max.getClass() != Vuint32.class || step.getClass() != Vuint32.class) return false;
        long minN=((Vuint32)min).value;
        long maxN=((Vuint32)max).value;
        long stepN=((Vuint32)step).value;
        // With min 0, step 1000, value 3000 passes since 3000 % 1000 is 0; stepN > 0 is checked
        // first, so a zero step returns false rather than throwing.
        return this.value >= minN && this.value <=maxN && stepN > 0 && (value-minN)%stepN == 0;
    }
}
