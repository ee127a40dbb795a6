/*
 * Holds an unsigned 8-bit value, 0..255, in an int field as a DataValue, with the range enforced
 * only through valueOf. Integer input is range-checked directly, and String input is parsed as an
 * int and then range-checked. The validate overloads accept only Vuint8 bounds and check an
 * inclusive range and optional step alignment; equals and hashCode compare by value.
 */
package com.xiaomi.iot.spec.definitions.property.data.value;

import com.xiaomi.iot.spec.definitions.property.data.DataValue;

import java.util.Objects;

public class Vuint8 extends DataValue {
    /**
     * Constructors accept any int unchecked, so direct construction can hold values outside
     * 0..255.
     */
    private int value;

    public Vuint8(int value){
        this.value = value;
    }
    public Vuint8(){
        this.value = 0;
    }

    public static Vuint8 valueOf(Object obj){
        if(obj instanceof Integer) {
            // An Integer of 256 or -1 gives null.
            if(((Integer)obj).intValue() >= 0 && ((Integer)obj).intValue() <= 0xFF){
                return new Vuint8(((Integer)obj).intValue());
            }else{
                return null;
            }
        }
        if(obj instanceof String){
            try {
                // Parsing as int rather than byte lets "200" through, which the signed byte parser
                // would reject; the check below then enforces 0..255, so "-5" and "300" give null.
                int value=Integer.valueOf((String) obj);
                if(value >= 0 && value <= 0xFF){
                    return new Vuint8(value);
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
        // Only an exact Vuint8 can be equal.
        if ((obj == null) || (Vuint8.class != obj.getClass())) {
            return false;
        }
        Vuint8 number = (Vuint8) obj;
        return value == number.value;
    }

    @Override
    public Object getObjectValue() {
        // Returned boxed as an Integer.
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
        if (max.getClass() != Vuint8.class) {
            return false;
        }
        Vuint8 maxInt = (Vuint8) max;
        return this.value <= maxInt.value;
    }

    @Override
    public String toString() {
        return String.valueOf(this.value);
    }

    @Override
    public boolean validate(DataValue min, DataValue max) {
        if(min.getClass() != Vuint8.class || max.getClass() != Vuint8.class) return false;
        Vuint8 minU=(Vuint8)min;
        Vuint8 maxU=(Vuint8)max;
        return value >= minU.value && value <= maxU.value;
    }

    @Override
    public boolean validate(DataValue min, DataValue max, DataValue step) {
        if(min.getClass() != Vuint8.class || max.getClass() != Vuint8.class || step.getClass() != Vuint8.class) return false;
        int minN=((Vuint8)min).value;
        int maxN=((Vuint8)max).value;
        int stepN=((Vuint8)step).value;
        // With min 10, step 5, value 25 passes since (25 - 10) % 5 is 0 and 27 fails with
        // remainder 2; a zero or negative step returns false before the modulo.
        return this.value >= minN && this.value <=maxN && stepN > 0 && (value-minN)%stepN == 0;
    }
}
