/*
 * A mutable property entry. The name is fixed, while the value and the commented flag change in
 * place, so a file model can replace a value or toggle commenting without rebuilding the line.
 */
package com.pb.spectrum.common.properties.model;

/**
 * A property line: a name and its value, which may be commented out.
 */
public class PropertyLine extends PropertyFileLine {

    private final String name;
    private PropertyValue value;
    /**
     * True when the line is written behind a comment sign and is still parsed as a property.
     */
    private boolean commented;

    public PropertyLine(String name, PropertyValue value, boolean commented) {
        this.name = name;
        this.value = value;
        this.commented = commented;
    }

    /**
     * A shortcut that wraps a single-line value in a DiscretePropertyValue.
     */
    public PropertyLine(String name, String value, boolean commented) {
        this(name, new DiscretePropertyValue(value), commented);
    }

    public String getName() {
        return name;
    }

    public PropertyValue getValue() {
        return value;
    }

    public void setValue(PropertyValue value) {
        this.value = value;
    }

    public boolean isCommented() {
        return commented;
    }

    public void comment() {
        commented = true;
    }

    public void uncomment() {
        commented = false;
    }
}
