/*
 * Parses properties text into a PropertyFile line by line, keeping comments and empty lines as
 * lines of their own. Every read overload checks its input and ends in read(Reader, boolean),
 * which reads lines and passes each one to handleLine, where the trimmed line is classed as a
 * comment, an empty line or a property. A property whose value ends in a backslash pulls its
 * following lines from the same reader, so those lines never pass through handleLine. On request,
 * lines such as '#name=value' become commented property lines instead of comments.
 */
package com.pb.spectrum.common.properties.parser;

import com.pb.spectrum.common.properties.model.CommentLine;
import com.pb.spectrum.common.properties.model.ContinuationPropertyValue;
import com.pb.spectrum.common.properties.model.DiscretePropertyValue;
import com.pb.spectrum.common.properties.model.PropertyFile;
import com.pb.spectrum.common.properties.model.PropertyFileLine;
import com.pb.spectrum.common.properties.model.PropertyLine;
import com.pb.spectrum.common.properties.model.PropertyValue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

import org.apache.commons.lang3.StringUtils;

public class PropertyFileReader {

    private static final String COMMENT = "#";

    public PropertyFile read(String filename) throws IOException {
        return read(new File(filename));
    }

    public PropertyFile read(File file) throws IOException {
        return read(file, false);
    }

    public PropertyFile read(File file, boolean parseCommentedPropertyLines) throws IOException {

        if (file == null) {
            throw new IllegalArgumentException("Null file passed in");
        }

        if (!file.exists()) {
            throw new IllegalArgumentException("File " + file + " does not exist");
        }

        // Only this overload closes what it opens; the Reader and InputStream overloads leave
        // closing to the caller. FileReader and the InputStreamReader wrappers below use the
        // platform default charset.
        try (FileReader fileReader = new FileReader(file)) {
            return read(fileReader, parseCommentedPropertyLines);
        }
    }

    public PropertyFile read(InputStream input) throws IOException {
        if (input == null) {
            throw new IllegalArgumentException("Null input passed in");
        }

        return read(new InputStreamReader(input), false);
    }

    public PropertyFile read(InputStream input, boolean parseCommentedPropertyLine) throws IOException {
        if (input == null) {
            throw new IllegalArgumentException("Null input passed in");
        }

        return read(new InputStreamReader(input), parseCommentedPropertyLine);
    }

    public PropertyFile read(Reader input) throws IOException {
        return read(input, false);
    }

    public PropertyFile read(Reader input, boolean parseCommentedPropertyLine) throws IOException {

        if (input == null) {
            throw new IllegalArgumentException("Null input passed in");
        }

        // Continuation handling calls readLine on this same reader, consuming lines before this
        // loop sees them.
        BufferedReader reader = new BufferedReader(input);
        PropertyFile propertyFile = new PropertyFile();

        String readLine;
        while ((readLine = reader.readLine()) != null) {
            handleLine(readLine, propertyFile, reader, parseCommentedPropertyLine);
        }

        return propertyFile;
    }

    private void handleLine(String readLine, PropertyFile propertyFile, BufferedReader reader, boolean parseCommentedPropertyLine) throws IOException {

        if (readLine != null) {

            // Leading whitespace is dropped from every line, so an indented '#' still marks a
            // comment, and comment text is stored without its indentation.
            String trimmedLine = readLine.trim();
            if (trimmedLine.startsWith(COMMENT)) {

                // The '#' is stripped before parsing, and the resulting line is flagged as
                // commented.
                if (parseCommentedPropertyLine && isCommentedPropertyLine(trimmedLine)) {

                    // Handle property.
                    handleProperty(trimmedLine.substring(1), propertyFile, reader, true);

                } else {

                    // Handle as a comment line.
                    handleComment(trimmedLine, propertyFile);
                }

            } else if (trimmedLine.length() == 0) {
                handleEmptyLine(propertyFile);
            } else {
                handleProperty(trimmedLine, propertyFile, reader, false);
            }
        }
    }

    /**
     * Checks if the line is a commented out property line that can be parsed.
     *
     * @param trimmedLine A trimmed line.
     * @return A boolean value: True == it is a commented out property line.
     */
    private boolean isCommentedPropertyLine(String trimmedLine) {

        // Look for property-like commented out lines: '#Xxx=yyy'
        // Ignore '#234455+='
        // Ignore '#$', '#@',etc
        if (StringUtils.isEmpty(trimmedLine) || trimmedLine.length() < 4) {
            // Anything under four characters is rejected, so '#a=' stays a comment while '#a=b'
            // and '#ab=' can qualify.
            return false;
        } else {
            String line = trimmedLine.substring(1);
            // Needs exactly one '=' and a letter right after '#': '#k = v' qualifies, while '#
            // k=v' (space first) and '#a=b=c' do not.
            return StringUtils.countMatches(line, "=") == 1 && line.matches("^[a-zA-Z].*");
        }
    }

    private void handleProperty(String trimmedLine, PropertyFile propertyFile, BufferedReader reader, boolean isCommentedPropertyLine) throws IOException {

        // Name and value are trimmed around '=', so "k = v" gives name "k" and value "v".
        int equalsPos = trimmedLine.indexOf("=");
        // When an '=' is present, an earlier ':' stays part of the name: "a:b=c" gives the name
        // "a:b".
        if (equalsPos < 0) {
            // Without '=', the name ends at the first ':' or whitespace, as java.util.Properties
            // reads it, and a bare name gets an empty value: "k:v" and "k v" read as "k=v", and
            // "k" as "k=".
            trimmedLine = trimmedLine.replaceFirst("\\s*[:\\s]\\s*|$", "=");
            equalsPos = trimmedLine.indexOf("=");
        }
        String trimmedName = trimmedLine.substring(0, equalsPos).trim();
        String trimmedValue = trimmedLine.substring(equalsPos + 1).trim();
        boolean isContinued = trimmedValue.endsWith(PropertyFile.CONTINUATION);
        PropertyValue propertyValue;
        // The first segment keeps any spaces before the backslash, since only the whole value was
        // trimmed: "a=x \" stores "x ".
        if (isContinued) {
            // Handle continuations
            ContinuationPropertyValue continuationPropertyValue = new ContinuationPropertyValue();

            // Add the first line of the continuation (eg: everything upto the final continuation slash).
            continuationPropertyValue.addLine(trimmedValue.substring(0, trimmedValue.length() - 1));

            // Handle remaining lines of the continuation
            updateContinuationPropertyValue(continuationPropertyValue, reader);
            propertyValue = continuationPropertyValue;
        } else {
            propertyValue = new DiscretePropertyValue(trimmedValue);
        }
        propertyFile.addLine(new PropertyLine(trimmedName, propertyValue, isCommentedPropertyLine));
    }

    private void updateContinuationPropertyValue(ContinuationPropertyValue continuationPropertyValue, BufferedReader reader) throws IOException {

        // Each call consumes one line; a line after a continuation is taken as value text even if
        // it starts with '#' or is empty, and end of input simply ends the value.
        String nextLine = reader.readLine();
        if (nextLine != null) {

            // Trim the next line
            nextLine = nextLine.trim();
            boolean isContinuation = nextLine.endsWith(PropertyFile.CONTINUATION);
            // Continuation lines are trimmed on both sides, so their indentation is not kept in
            // the value.
            continuationPropertyValue.addLine(isContinuation
                    ? nextLine.substring(0, nextLine.length() - 1)
                    : nextLine);

            if (isContinuation) {
                // Recurses once per continued line, stopping at a line without a trailing
                // backslash or at end of input.
                updateContinuationPropertyValue(continuationPropertyValue, reader);
            }
        }
    }

    private void handleEmptyLine(PropertyFile propertyFile) {
        // removeProperty compares lines against this shared emptyLine to decide where to stop
        // pruning comments.
        propertyFile.addLine(PropertyFileLine.emptyLine);
    }

    private void handleComment(String trimmedLine, PropertyFile propertyFile) {
        propertyFile.addLine(new CommentLine(trimmedLine));
    }
}
