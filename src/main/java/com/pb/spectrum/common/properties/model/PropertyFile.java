/*
 * Holds a properties file in memory as an ordered list of lines (comments, empty lines and
 * property lines) plus a name-to-line map over the property lines, so lookups and edits need not
 * scan the list. Every method that adds or removes a property line updates both structures, and
 * they must stay in step. The map holds the same line objects that sit in the list, so a value
 * changed through the map shows up in place in list order. Lines come in through addLine or
 * addLines, after which the file can be queried, edited, inserted into or pruned.
 */
package com.pb.spectrum.common.properties.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

public class PropertyFile {

    /**
     * A single backslash; a value that ends with it continues on the next line.
     */
    public static final String CONTINUATION = "\\";
    
    private List<PropertyFileLine> lines = new ArrayList<>();

    /**
     * Keyed by property name; when two property lines share a name, the later one replaces the
     * earlier here, although both stay in lines.
     */
    private Map<String, PropertyLine> properties = new HashMap<>();

    public List<PropertyFileLine> getLines() {
        return lines;
    }

    /**
     * Returns the map's live key view, so it reflects later additions and removals.
     */
    public Set<String> listPropertyNames() {
        return properties.keySet();
    }

    /**
     * Builds a new set on each call, so unlike listPropertyNames it does not track later changes.
     */
    public Set<String> listCommentedPropertyNames() {
        return properties.entrySet().stream()
                .filter(entry -> entry.getValue().isCommented())
                .map(Map.Entry::getKey)
                .collect(Collectors.toSet());
    }

    public void insertLineBefore(String existingPropertyName, String newPropertyName, String newPropertyValue, boolean insertAboveComments) {

        insertLinesBefore(existingPropertyName, Collections.singletonList(new PropertyLine(newPropertyName, newPropertyValue, false)), insertAboveComments);
    }

    /**
     * Throws IllegalArgumentException for an unknown name, even when lines is null.
     */
    public void insertLinesBefore(String existingPropertyName, List<PropertyFileLine> lines, boolean insertAboveComments) {

        // Make sure the property to insert before exists
        PropertyLine existingLine = properties.get(existingPropertyName);
        if (existingLine != null) {

            if (lines == null) {
                return;
            }

            int pos = this.lines.indexOf(existingLine);
            // With insertAboveComments, the insert point moves up past the run of comment lines
            // directly above the property, so that comment block stays attached to it; e.g. for
            // [A, #c1, #c2, B], inserting before B starts at 3 and ends at 1, between A and #c1.
            if (pos > 0 && insertAboveComments) {

                for (int x=pos - 1; x>=0; x--) {

                    PropertyFileLine preceedingLine = this.lines.get(x);
                    if (!(preceedingLine instanceof CommentLine)) {
                        pos = x + 1;
                        break;
                    } else if (x == 0) {
                        // Every line above is a comment, so the insert goes at the very top.
                        pos = 0;
                    }
                }
            }

            // Inserted property lines are indexed by name, as addLine does.
            this.lines.addAll(pos, lines);
            // Non-property lines, such as comments, go into the list only.
            lines.stream()
                    .filter(PropertyLine.class::isInstance)
                    .map(PropertyLine.class::cast)
                    .forEach(line -> properties.put(line.getName(), line));

        } else {
            throw new IllegalArgumentException("Cannot find existing property " + existingPropertyName);
        }
    }

    public void addLines(List<PropertyFileLine> lines) {

        lines.forEach(this::addLine);
    }

    /**
     * A property line whose name is already mapped replaces the earlier map entry, leaving the
     * older line in the list but no longer reachable by name.
     */
    public void addLine(PropertyFileLine line) {

        this.lines.add(line);
        if (line instanceof PropertyLine) {
            PropertyLine propLine = (PropertyLine) line;
            properties.put(propLine.getName(), propLine);
        }
    }

    public boolean containsProperty(String propertyName) {
        return properties.containsKey(propertyName);
    }

    /**
     * Returns null for an unknown name rather than throwing.
     */
    public PropertyValue getValue(String propertyName) {
        return properties.containsKey(propertyName)
                ? properties.get(propertyName).getValue()
                : null;
    }

    public void setValue(String propertyName, String propertyValue) {

        setValue(propertyName, new DiscretePropertyValue(propertyValue));
    }

    /**
     * An existing property keeps its place in the file; a new one is appended after the last line.
     */
    public void setValue(String propertyName, PropertyValue propertyValue) {

        // Does the property exist?
        if (properties.containsKey(propertyName)) {

            // Update current value & make sure property is not commented out.
            PropertyLine propertyLine = properties.get(propertyName);
            propertyLine.setValue(propertyValue);
            // Setting a value also uncomments the property, so a commented-out line becomes
            // active.
            propertyLine.uncomment();
            properties.get(propertyName).setValue(propertyValue);
        } else {

            // Add a new property.
            PropertyLine newLine = new PropertyLine(propertyName, propertyValue, false);
            properties.put(propertyName, newLine);
            lines.add(newLine);
        }
    }

    public void commentProperty(String propertyName) {
        // Unknown names are ignored without error, here and in uncommentProperty.
        Optional.ofNullable(properties.get(propertyName)).ifPresent(PropertyLine::comment);
    }

    public void uncommentProperty(String propertyName) {
        Optional.ofNullable(properties.get(propertyName)).ifPresent(PropertyLine::uncomment);
    }

    /**
     * Method returns true if the property is currently commented out.
     *
     * @param propertyName The name of the property.
     * @return True if the property is commented out.
     */
    public boolean isPropertyCommented(String propertyName) {
        // The property must exist: for an unknown name, Optional.get throws
        // NoSuchElementException.
        return Optional.ofNullable(properties.get(propertyName))
                .get()
                .isCommented();
    }

    /**
     * With removePrecedingComments, also drops the comment lines directly above, up to and
     * including the first empty line; e.g. [#a, empty, #b, P] becomes [#a].
     */
    public void removeProperty(String propertyName, boolean removePrecedingComments) {

        PropertyLine line = properties.remove(propertyName);

        if (line != null) {

            int pos = lines.indexOf(line);
            lines.remove(pos);

            // Remove any comments that are immediately preceeding the line being removed.
            for (int x=pos-1; x>=0; x--) {
                // x starts at the line just above the removed one; removing at x only shifts
                // entries after it, so counting down stays valid.
                PropertyFileLine currentLine = lines.get(x);
                if (removePrecedingComments
                        && (currentLine instanceof CommentLine
                            || currentLine.equals(PropertyFileLine.emptyLine))) {
                    lines.remove(x);

                    // If we find an empty line, stop removing lines as this
                    // PropertyLine is probably not related to the property
                    // we just removed!
                    if (currentLine.equals(PropertyFileLine.emptyLine)) {
                        return;
                    }
                } else {
                    // Stop processing
                    return;
                }
            }
        }
    }
}
