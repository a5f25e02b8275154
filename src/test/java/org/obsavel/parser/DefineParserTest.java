/*
 * Tests DefineParser, which matches data lines against a definition of line patterns and collects
 * the values of %name% variables. Each definition line starts with a count, either a number of
 * lines or n for a run of any length, followed by literal text and variables. With 'type: fix', a
 * line instead lists the widths of skipped and captured columns. parse reads both definition and
 * data from strings. The tests check values, counts per variable and the cases that raise
 * DataParseException.
 */
package org.obsavel.parser;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DefineParserTest {

    /**
     * The file names stay null because definition and data are passed as strings.
     */
    private static DefineParser parse(String def, String data) throws Exception {
        DefineParser p = new DefineParser(null, null);
        p.readDefinition(def);
        p.readData(data);
        return p;
    }

    @Test
    void variableDefinitionFromFiles(@TempDir Path dir) throws Exception {
        Path def = Files.write(dir.resolve("def.txt"),
                "# person\n1:Name: %name%;%age%\n2:Tel %nr%\nn:Item %item%\n1:END\n".getBytes());
        Path data = Files.write(dir.resolve("data.txt"),
                "Name: Max;42\nTel 1\nTel 2\nItem a\nItem b\nItem c\nEND\n".getBytes());
        DefineParser p = new DefineParser(def.toString(), data.toString());
        p.readDefinition();
        p.readData();
        assertEquals("Max", p.getValue("name"));
        assertEquals("42", p.getValue("age"));
        // Each matched line adds one value, so getSize counts them; an unknown name gives -1 from
        // getSize and null from getValue.
        assertEquals(2, p.getSize("nr"));
        assertEquals("2", p.getValue("nr", 1));
        assertEquals(3, p.getSize("item"));
        assertEquals("c", p.getValue("item", 2));
        assertEquals(-1, p.getSize("none"));
        assertNull(p.getValue("none"));
    }

    @Test
    void fixDefinition() throws Exception {
        // Widths count characters. '2,3%a%' skips 2 and takes 3 of 'xxABC'. '4%b%,2' takes 4 and
        // then needs exactly 2 more on each of its two lines. 'n:1%c%' takes one character each
        // from q and w.
        DefineParser p = parse("type: fix\n1:2,3%a%\n2:4%b%,2\nn:1%c%\n", "xxABC\n1234yy\n5678zz\nq\nw\n");
        assertEquals("ABC", p.getValue("a"));
        assertEquals(1, p.getSize("a"));
        assertEquals("5678", p.getValue("b", 1));
        assertEquals(2, p.getSize("c"));
        // a trailing filler must end the line exactly
        assertThrows(DataParseException.class,
                () -> parse("type: fix\n1:2,3%a%\n2:4%b%,2\n", "xxABC\n1234yyy\n5678zz\n"));
    }

    @Test
    void unmatchedAndMissingDataLines() throws Exception {
        // Literal text must match exactly, so 'Nome' fails.
        assertThrows(DataParseException.class, () -> parse("1:Name: %name%\n", "Nome: Max\n"));
        String def = "1:Name: %name%\n1:Age: %age%\n";
        // A definition line with no data left fails, unless setIgnoreMissingData is switched on as
        // below.
        assertThrows(DataParseException.class, () -> parse(def, "Name: Max\n"));
        DefineParser p = new DefineParser(null, null);
        p.readDefinition(def);
        p.setIgnoreMissingData(true);
        p.readData("Name: Max\n");
        assertEquals("Max", p.getValue("name"));
        // a multi-line run that ends the data leaves nothing over
        assertEquals(2, parse("1:Name: %name%\nn:Item %item%\n", "Name: Max\nItem a\nItem b\n").getSize("item"));
        // a definition after an open multi-line run is left over
        assertThrows(DataParseException.class,
                () -> parse("n:Item %item%\n1:END\n", "Item a\n"));
    }

    @Test
    void variablesAloneBeforeWildcardAndCountedRunAfterOpenRun() throws Exception {
        // a variable alone takes the whole line; one before a wildcard ends at the next text
        DefineParser p = parse("1:%all%\n1:%a%*;%b%\n", "any text\nx;y\n");
        assertEquals("any text", p.getValue("all"));
        assertEquals("x", p.getValue("a"));
        assertEquals("y", p.getValue("b"));
        // the line that ends an open run is the first of the counted run
        p = parse("n:Item %item%\n2:Tel %nr%\n1:END\n", "Item a\nTel 1\nTel 2\nEND\n");
        // 'Tel 1' ends the Item run and starts the counted run, so END still finds its own line.
        assertEquals(2, p.getSize("nr"));
    }
}
