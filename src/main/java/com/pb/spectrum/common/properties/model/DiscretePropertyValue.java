/*
 * Holds a one-line value as given and returns it unchanged. PropertyLine's string constructor
 * wraps values in it.
 */
package com.pb.spectrum.common.properties.model;

/**
 * A value written on one line.
 */
public class DiscretePropertyValue implements PropertyValue {

    private final String value;

    public DiscretePropertyValue(String value) {
        this.value = value;
    }

    @Override
    public String getValue() {
        return value;
    }
}
