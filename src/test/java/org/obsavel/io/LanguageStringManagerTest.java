/*
 * Tests LanguageStringManager on a file whose lines hold key=value entries with one value per
 * language, separated by '|' in the order of the header line. It checks lookup by language
 * constant and by the code "DE", switching an existing manager's language with read(lang), and an
 * exception for a language the file does not have.
 */
package org.obsavel.io;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileWriter;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LanguageStringManagerTest {

    @Test
    void givesEachLanguagesString(@TempDir File dir) throws Exception {
        String fn = new File(dir, "lang.ini").getPath();
        try (FileWriter w = new FileWriter(fn)) {
            // Includes a blank line and comment lines starting with # and //, which must not
            // become entries.
            w.write("# german|english|spanish\n\nhello=Hallo|Hello|Hola\n// farewell\nbye=Tschuess|Bye|Adios\n");
        }
        assertEquals("Hello", new LanguageStringManager(fn, LanguageStringManager.ENGLISH).getString("hello"));
        assertEquals("Adios", new LanguageStringManager(fn, LanguageStringManager.SPANISH).getString("bye"));
        LanguageStringManager lsm = new LanguageStringManager(fn, "DE");
        lsm.read();
        assertEquals("Tschuess", lsm.getString("bye"));
        // read(lang) reloads the same manager in another language.
        lsm.read(LanguageStringManager.ENGLISH);
        assertEquals("Bye", lsm.getString("bye"));
        // Italian is not among the file's languages, so the constructor itself throws.
        assertThrows(LanguageStringManagerException.class, () -> new LanguageStringManager(fn, "it"));
    }
}
