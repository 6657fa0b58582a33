/*
 * Checks PropertyFile's editing operations on files read with commented properties parsed. It
 * covers setting values, inserting before a property, removing a property with its comments, and
 * commenting or uncommenting. Each test asserts both the values and the resulting lines, so
 * placement in the file is part of what is checked.
 */
package com.pb.spectrum.common.properties;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pb.spectrum.common.properties.model.CommentLine;
import com.pb.spectrum.common.properties.model.PropertyFile;
import com.pb.spectrum.common.properties.model.PropertyFileLine;
import com.pb.spectrum.common.properties.model.PropertyLine;
import com.pb.spectrum.common.properties.parser.PropertyFileReader;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Set;

import org.junit.jupiter.api.Test;

class PropertyFileTest {

    /**
     * The true flag turns #name=value lines into properties, which the commented-property cases
     * depend on.
     */
    private static PropertyFile read(String text) throws IOException {
        return new PropertyFileReader().read(
                new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), true);
    }

    private static String name(PropertyFileLine line) {
        return ((PropertyLine) line).getName();
    }

    @Test
    void setValueUncommentsAnExistingPropertyAndAppendsANewOne() throws Exception {
        // port exists only as a commented line.
        PropertyFile properties = read("#port=80\nhost=a\n");

        // setValue on a commented property uncomments it in place instead of adding a line.
        properties.setValue("port", "8080");
        // An unknown name is appended at the end, giving three lines.
        properties.setValue("user", "admin");

        assertFalse(properties.isPropertyCommented("port"));
        assertEquals("8080", properties.getValue("port").getValue());
        List<PropertyFileLine> lines = properties.getLines();
        assertEquals(3, lines.size());
        assertEquals("user", name(lines.get(2)));
    }

    @Test
    void insertLineBeforeGoesAboveTheCommentBlockAndIsIndexed() throws Exception {
        PropertyFile properties = read("a=1\n# about b\n# more\nb=2\n");

        // n goes above the two comment lines that precede b, at index 1, rather than directly
        // before b.
        properties.insertLineBefore("b", "n", "1", true);

        assertEquals("n", name(properties.getLines().get(1)));
        assertTrue(properties.getLines().get(2) instanceof CommentLine);
        assertEquals("1", properties.getValue("n").getValue());
        // setValue updates the inserted line, so the size stays at 5 (4 lines plus n). This shows
        // the new line is indexed by name.
        properties.setValue("n", "2");
        assertEquals(5, properties.getLines().size());
    }

    @Test
    void removePropertyWithCommentsStopsAtTheBlankLine() throws Exception {
        PropertyFile properties = read("# top\nx=1\n\n# about p\np=2\n");

        // Removes p, its comment and the blank line above, but not # top beyond the blank, so five
        // lines become two.
        properties.removeProperty("p", true);

        List<PropertyFileLine> lines = properties.getLines();
        assertEquals(2, lines.size());
        assertEquals("x", name(lines.get(1)));
        assertFalse(properties.containsProperty("p"));
    }

    @Test
    void commentAndUncommentShowInTheCommentedNames() throws Exception {
        PropertyFile properties = read("a=1\nb=2\n");

        properties.commentProperty("a");
        properties.commentProperty("b");
        // Uncommenting b undoes its comment, leaving only a commented.
        properties.uncommentProperty("b");

        assertEquals(Set.of("a"), properties.listCommentedPropertyNames());
        // Commented names still appear among all property names.
        assertEquals(Set.of("a", "b"), properties.listPropertyNames());
    }
}
