/*
 * Exercises WindowsRegistry's add, read and delete round trip, checking the exact text that read
 * returns: the key, the value name, the type and the data, each followed by a newline, or an empty
 * string once the value has been deleted.
 */
package org.obsavel.win;

import static org.junit.jupiter.api.Assertions.*;

import java.time.Duration;

import org.junit.jupiter.api.Test;

// runs stubs/bin/REG, which pom.xml puts first on the PATH of the test JVM
class WindowsRegistryTest {

    @Test
    void addsReadsAndDeletesValues() throws Exception {
        WindowsRegistry reg = new WindowsRegistry();
        String key = "HKEY_CURRENT_USER\\Software\\Obsavel";
        assertTrue(reg.test());
        assertTrue(reg.add(key, "Farbe", WindowsRegistry.REG_TYP.REG_SZ, "blau"));
        assertEquals(key + "\nFarbe\nREG_SZ\nblau\n", reg.read(key, "Farbe"));
        assertTrue(reg.delete(key, "Farbe"));
        assertEquals("", reg.read(key, "Farbe"));
    }

    @Test
    void overwritesAndDeletesOneOfTwoValues() {
        WindowsRegistry reg = new WindowsRegistry();
        // A key other than the first test's keeps the two tests from seeing each other's values.
        String key = "HKEY_CURRENT_USER\\Software\\Obsavel2";
        // The block runs in a separate thread and is abandoned after ten seconds, so a hanging
        // registry call fails this test instead of blocking the build.
        assertTimeoutPreemptively(Duration.ofSeconds(10), () -> {
            assertTrue(reg.add(key, "A", WindowsRegistry.REG_TYP.REG_SZ, "1"));
            // A second add of the same name must succeed and replace the data, so the read below
            // expects 2, not 1.
            assertTrue(reg.add(key, "A", WindowsRegistry.REG_TYP.REG_SZ, "2"));
            assertTrue(reg.add(key, "B", WindowsRegistry.REG_TYP.REG_SZ, "3"));
            assertEquals(key + "\nA\nREG_SZ\n2\n", reg.read(key, "A"));
            // Deleting A must leave B under the same key as it was.
            assertTrue(reg.delete(key, "A"));
            assertEquals("", reg.read(key, "A"));
            assertEquals(key + "\nB\nREG_SZ\n3\n", reg.read(key, "B"));
        });
    }
}
