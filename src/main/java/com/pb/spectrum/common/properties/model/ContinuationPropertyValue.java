package com.pb.spectrum.common.properties.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A value continued over several lines, each part without its trailing backslash. The value is the
 * parts joined, as java.util.Properties joins continued lines.
 */
public class ContinuationPropertyValue implements PropertyValue {

    private final List<String> lines = new ArrayList<>();

    public void addLine(String line) {
        lines.add(line);
    }

    @Override
    public String getValue() {
        return String.join("", lines);
    }
}
