/*
 * Wraps one float as a DataValue so a property value can be built from loosely typed input and
 * checked against bounds of the same wrapper type. valueOf converts Float, Double, Integer or
 * numeric String input and returns null for anything else. The two validate overloads then compare
 * the stored float against Vfloat bounds, the second also requiring it to sit near a step grid.
 */
package com.xiaomi.iot.spec.definitions.property.data.value;

import com.xiaomi.iot.spec.definitions.property.data.DataValue;

public class Vfloat extends DataValue{
    private float value;

    public Vfloat(){
        this.value = 0;
    }
    public Vfloat(float value) {
        this.value = value;
    }

    public Vfloat(double value) {
        this.value = (float) value;
    }

    public Vfloat(int value){
        this.value =value;
    }

    /**
     * Double input is narrowed to float, so digits beyond float precision are lost; a Long, null
     * or any other type falls through to null rather than throwing.
     */
    public static Vfloat valueOf(Object obj){
        if(obj instanceof Float) return new Vfloat(((Float) obj).floatValue());
        if(obj instanceof Double) return new Vfloat(((Double) obj).doubleValue());
        if(obj instanceof Integer) return new Vfloat(((Integer) obj).intValue());
        if(obj instanceof String){
            try {
                return new Vfloat(Float.valueOf((String) obj));
            }catch (NumberFormatException e){
                return null;
            }
        }
        return null;
    }
    @Override
    public Object getObjectValue() {
        return value;
    }

    public float getValue() {
        return value;
    }

    @Override
    public boolean lessEquals(DataValue max) {
        // A bound of any other DataValue class gives false, and a null bound throws
        // NullPointerException from getClass.
        if (max.getClass() != Vfloat.class) {
            return false;
        }
        Vfloat maxFloat = (Vfloat) max;
        return this.value <= maxFloat.value;
    }

    @Override
    public String toString() {
        return String.valueOf(this.value);
    }

    @Override
    public boolean validate(DataValue min, DataValue max) {
        // Both bounds are inclusive, and mismatched bound types give false.
        if(min.getClass() != Vfloat.class || max.getClass() != Vfloat.class) return false;
        Vfloat minFloat=(Vfloat)min;
        Vfloat maxFloat=(Vfloat)max;
        return !(value < minFloat.value) && !(value > maxFloat.value);
    }

    @Override
    public boolean validate(DataValue min, DataValue max, DataValue step) {
        if(min.getClass() != Vfloat.class || max.getClass() != Vfloat.class || step.getClass() != Vfloat.class) return false;
        float minF=((Vfloat)min).value;
        float maxF=((Vfloat)max).value;
        float stepF=((Vfloat)step).value;
        if(this.value < minF || this.value > maxF) return false;
        // A zero or negative step rejects every value before the division below is reached.
        if(stepF <= 0) return false;

        // The difference is taken in double, so the quotient below carries more precision than
        // float arithmetic would.
        double diff = (double) this.value - minF;
        float epsilon=Math.max(stepF/100,0.00001f);
        // Truncating the quotient to long picks the grid point at or below the value: min 0, step
        // 0.5, value 1.5 gives diff 1.5, quotient 3, grid point 1.5.
        float valueByStep=minF+stepF*((long)(diff/stepF));
        // The lower grid point or the next one up is accepted within epsilon (step/100, at least
        // 0.00001), so a value like 1.4999999 whose quotient truncates to 2 still matches 1.0 +
        // 0.5 = 1.5.
        if(Math.abs(valueByStep-this.value)<epsilon|| Math.abs(valueByStep+stepF-this.value)<epsilon) return true;
        return false;
    }
}
