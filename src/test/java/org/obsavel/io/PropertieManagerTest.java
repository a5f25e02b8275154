/*
 * Tests PropertieManager reading ini-style files into named blocks of properties, and then saving,
 * encoding and cloning them. The main test parses a file with comments, escapes, repeated keys and
 * a value containing '=', saves it under a new name, reads it back and compares both ways with
 * isEquals. It repeats this with encoding switched on and checks that the clone is deep. The
 * second test expects a line without '=' to raise an exception that quotes the line.
 */
package org.obsavel.io;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class PropertieManagerTest {

    @TempDir
    Path dir;

    private String write(String name, String text) throws Exception {
        return Files.write(dir.resolve(name), text.getBytes("UTF-8")).toString();
    }

    @Test
    void readSaveEncodeAndClone() throws Exception {
        // Inside the Java literal, \\\\n becomes \\n in the file, an escape that reads back as a
        // real newline. In t, ^ and ~ come back as newline and tab.
        PropertieManager pm = new PropertieManager(write("a.ini", "top=0\n# note\n[db]\nhost=a\\\\nb\\\\tc\n"
                + "l=1\nl=2\nl=3\nm=4\nm=5\nt=x^y~z\n\n[web]\n// note\nurl=http://h/?a=b\n"));
        pm.read();
        // the default block with top=0 is discarded once [db] appears
        assertEquals(2, pm.getPropertieBlockSize());
        PropertieBlock db = pm.getPropertieBlock(0);
        assertEquals("db", db.getName());
        assertEquals("a\nb\tc", db.getString("host"));
        assertEquals("x\ny\tz", db.getString("t"));
        // A repeated key keeps every value in file order as a list indexed from zero.
        assertEquals(3, db.getPropertieList("l").size());
        assertEquals("3", db.getPropertieList("l").getPropertieAt(2).getValue());
        assertEquals("5", db.getPropertieList("m").getPropertieAt(1).getValue());
        assertEquals(2, db.getPropertieList("m").size());
        // Only the first '=' splits key from value, so the URL keeps its own '='.
        assertEquals("http://h/?a=b", pm.getFirstPropertieBlock("web").getString("url"));

        pm.setFileName(dir.resolve("b.ini").toString());
        pm.save();
        PropertieManager back = new PropertieManager(pm.getFileName());
        back.read();
        // Checked in both directions so that neither side holds an extra block or key.
        assertTrue(pm.isEquals(back) && back.isEquals(pm));
        assertEquals("a\nb\tc", back.getPropertieBlock(0).getString("host"));

        // clone returns Object, hence the cast.
        PropertieManager enc = (PropertieManager) pm.clone();
        enc.setFileName(dir.resolve("c.ini").toString());
        enc.setEncode(true);
        enc.save();
        String raw = new String(Files.readAllBytes(dir.resolve("c.ini")), "UTF-8");
        // With encoding on, neither the section header nor a key name appears as plain text in the
        // file.
        assertFalse(raw.contains("[db]") || raw.contains("url="));
        // The second argument makes this reader decode the encoded file.
        PropertieManager dec = new PropertieManager(enc.getFileName(), true);
        dec.read();
        assertTrue(pm.isEquals(dec) && dec.isEquals(pm));

        // the clone is deep: changing it leaves the original alone
        enc.getPropertieBlock(0).setString("host", "other");
        enc.getPropertieBlock(0).getPropertieList("l").getPropertieAt(0).setValue("9");
        assertEquals("a\nb\tc", db.getString("host"));
        assertEquals("1", db.getPropertieList("l").getPropertieAt(0).getValue());
        // The changed clone no longer equals the original, so isEquals compares values and not
        // only structure.
        assertFalse(pm.isEquals(enc));

        // without any section the keys stay in the default block
        PropertieManager flat = new PropertieManager(write("d.ini", "k=v=w\n"));
        flat.read();
        assertEquals("default", flat.getPropertieBlock(0).getName());
        assertEquals("v=w", flat.getPropertieBlock(0).getString("k"));
    }

    @Test
    void lineWithoutEqualsThrows() throws Exception {
        PropertieManager pm = new PropertieManager(write("e.ini", "[x]\na=1\nno value here\n"));
        PropertieManagerException ex = assertThrows(PropertieManagerException.class, pm::read);
        // The message is passed as the assertion text so that a failure shows what was thrown.
        assertTrue(ex.getMessage().contains("'no value here'"), ex.getMessage());
    }
}
