/*
 * Holds an unsigned 16-bit value, 0..65535, in an int field as a DataValue, with the range
 * enforced only through valueOf. Integer input is range-checked directly, and String input is
 * parsed as an int first and then range-checked. The validate overloads accept only Vuint16 bounds
 * and check an inclusive range and optional step alignment; equals and hashCode compare by value.
 */
package com.xiaomi.iot.spec.definitions.property.data.value;

import com.xiaomi.iot.spec.definitions.property.data.DataValue;

import java.util.Objects;

public class Vuint16 extends DataValue {
    /**
     * Constructors accept any int unchecked, so a negative value or one above 65535 can be created
     * directly.
     */
    private int value;

    public Vuint16(int value){
        this.value = value;
    }
    public Vuint16(){
        this.value = 0;
    }

    public static Vuint16 valueOf(Object obj){
        if(obj instanceof Integer) {
            // An Integer of 65536 or -1 gives null.
            if(((Integer)obj).intValue() >= 0 && ((Integer)obj).intValue() <= 0xFFFF){
                return new Vuint16(((Integer)obj).intValue());
            }else{
                return null;
            }
        }
        if(obj instanceof String){
            try {
                // Parsing as int rather than short lets text such as "60000" through, and the
                // check below then applies the unsigned bounds; "-1" parses but is rejected there.
                int value=Integer.valueOf((String) obj);
                if(value >= 0 && value <= 0xFFFF){
                    return new Vuint16(value);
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
        // Only an exact Vuint16 can be equal.
        if ((obj == null) || (Vuint16.class != obj.getClass())) {
            return false;
        }
        Vuint16 number = (Vuint16) obj;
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
        if (max.getClass() != Vuint16.class) {
            return false;
        }
        Vuint16 maxInt = (Vuint16) max;
        return this.value <= maxInt.value;
    }

    @Override
    public String toString() {
        return String.valueOf(this.value);
    }

    @Override
    public boolean validate(DataValue min, DataValue max) {
        if(min.getClass() != Vuint16.class || max.getClass() != Vuint16.class) return false;
        Vuint16 minU=(Vuint16)min;
        Vuint16 maxU=(Vuint16)max;
        return value >= minU.value && value <= maxU.value;
    }

    @Override
    public boolean validate(DataValue min, DataValue max, DataValue step) {
        if(min.getClass() != Vuint16.class || max.getClass() != Vuint16.class || step.getClass() != Vuint16.class) return false;
        int minN=((Vuint16)min).value;
        int maxN=((Vuint16)max).value;
        int stepN=((Vuint16)step).value;
        // With min 0, step 256, value 512 passes since 512 % 256 is 0; a zero or negative step
        // fails before the modulo.
        return this.value >= minN && this.value <=maxN && stepN > 0 && (value-minN)%stepN == 0;
    }
}
