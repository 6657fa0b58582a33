package com.pb.spectrum.common.properties.model;

/**
 * The value of a property.
 */
public interface PropertyValue {

    String getValue();
}
