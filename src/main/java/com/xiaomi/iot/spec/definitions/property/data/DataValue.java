package com.xiaomi.iot.spec.definitions.property.data;

/**
 * A typed spec property value that can be checked against a range and a step.
 */
public abstract class DataValue {

    public abstract Object getObjectValue();

    public abstract boolean lessEquals(DataValue max);

    public abstract boolean validate(DataValue min, DataValue max);

    public abstract boolean validate(DataValue min, DataValue max, DataValue step);
}
