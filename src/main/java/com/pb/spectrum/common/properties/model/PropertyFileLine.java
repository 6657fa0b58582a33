package com.pb.spectrum.common.properties.model;

/**
 * One line of a property file. Every blank line is the shared emptyLine instance; lines are
 * compared by identity.
 */
public class PropertyFileLine {

    public static final PropertyFileLine emptyLine = new PropertyFileLine();
}
