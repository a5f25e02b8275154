package org.obsavel.win;

import static org.junit.jupiter.api.Assertions.*;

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
}
