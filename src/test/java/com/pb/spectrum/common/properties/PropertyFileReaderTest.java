/*
 * Checks that PropertyFileReader keeps a property file's layout as lines, including comments,
 * blank lines and order. It also checks that values are parsed as java.util.Properties does:
 * continuations, colon, space and equals separators, and bare keys. Commented properties must be
 * parsed only on request, and null or missing input must be refused with IllegalArgumentException
 * for the file, stream and reader overloads.
 */
package com.pb.spectrum.common.properties;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pb.spectrum.common.properties.model.CommentLine;
import com.pb.spectrum.common.properties.model.PropertyFile;
import com.pb.spectrum.common.properties.model.PropertyFileLine;
import com.pb.spectrum.common.properties.model.PropertyLine;
import com.pb.spectrum.common.properties.parser.PropertyFileReader;

import java.io.File;
import java.io.InputStream;
import java.io.Reader;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PropertyFileReaderTest {

    private final PropertyFileReader reader = new PropertyFileReader();

    @Test
    void readsAFileKeepingCommentsBlankLinesAndOrder(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("app.properties");
        // Four lines: a comment, b, a blank and a. b comes before a to show that order is kept,
        // not sorted.
        Files.writeString(file, "# header\nb=2\n\na=1\n");

        PropertyFile properties = reader.read(file.toString());

        List<PropertyFileLine> lines = properties.getLines();
        assertEquals(4, lines.size());
        assertInstanceOf(CommentLine.class, lines.get(0));
        assertEquals("b", ((PropertyLine) lines.get(1)).getName());
        // Blank lines are the shared emptyLine instance, so identity is checked.
        assertSame(PropertyFileLine.emptyLine, lines.get(2));
        assertEquals("a", ((PropertyLine) lines.get(3)).getName());
        assertEquals("2", properties.getValue("b").getValue());
    }

    @Test
    void joinsAContinuedValueAndTrimsAroundEquals() throws Exception {
        // Continuation parts lose their leading spaces, so "a," then "   b," then " c" join to
        // a,b,c. The line after the last part is a separate property.
        PropertyFile properties = reader.read(new StringReader("list=a,\\\n   b,\\\n c\nk = v\nnext=1\n"));

        // The backslash and newline of each continued line are dropped before joining.
        assertEquals("a,b,c", properties.getValue("list").getValue());
        // The spaces around "=" are removed from both name and value.
        assertEquals("v", properties.getValue("k").getValue());
        assertEquals("1", properties.getValue("next").getValue());
    }

    @Test
    void readsColonSpaceAndBareKeyLines() throws Exception {
        // The separators are a colon, a space, and a colon with spaces. d alone has the empty
        // value.
        PropertyFile properties = reader.read(new StringReader("a:1\nb 2\nc : 3\nd\n"));

        assertEquals("1", properties.getValue("a").getValue());
        assertEquals("2", properties.getValue("b").getValue());
        assertEquals("3", properties.getValue("c").getValue());
        assertEquals("", properties.getValue("d").getValue());
    }

    @Test
    void readsCommentedPropertiesOnlyWhenAsked() throws Exception {
        String text = "#key=value\n";

        // Without the flag a commented property stays a CommentLine and isn't listed as a
        // property.
        PropertyFile plain = reader.read(new StringReader(text));
        assertFalse(plain.containsProperty("key"));
        assertInstanceOf(CommentLine.class, plain.getLines().get(0));

        // With true the same line is parsed as a property that is marked commented.
        PropertyFile parsed = reader.read(new StringReader(text), true);
        assertEquals("value", parsed.getValue("key").getValue());
        assertTrue(parsed.isPropertyCommented("key"));
    }

    @Test
    void refusesNullAndMissingInput(@TempDir Path dir) {
        // The casts select each overload for a null argument.
        assertThrows(IllegalArgumentException.class, () -> reader.read((File) null));
        // A missing file also gives IllegalArgumentException, not an I/O exception.
        assertThrows(IllegalArgumentException.class, () -> reader.read(dir.resolve("none").toFile()));
        assertThrows(IllegalArgumentException.class, () -> reader.read((InputStream) null));
        assertThrows(IllegalArgumentException.class, () -> reader.read((Reader) null));
    }
}
