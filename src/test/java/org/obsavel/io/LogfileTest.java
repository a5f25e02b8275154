/*
 * Tests Logfile writing, appending, filtering by level and reading back. A first log writes one
 * message. A second log opens the same file in append mode at level LL_ERROR, so only error and
 * fatal messages are kept, and reads return the lines oldest first until null. A third log without
 * append shows the file being started over.
 */
package org.obsavel.io;

import static org.junit.jupiter.api.Assertions.*;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class LogfileTest {

    @Test
    void levelAppendAndRead(@TempDir Path dir) throws Exception {
        String fn = dir.resolve("x.log").toString();
        Logfile log = new Logfile(fn);
        log.setMessage("old");
        log.closeWrite();

        Logfile app = new Logfile(fn, true);
        app.setLoglevel(Logfile.LL_ERROR);
        // A message without a level is dropped at LL_ERROR, like the warning below.
        app.setMessage("all");
        app.setMessage("warning", Logfile.LL_WARNING);
        app.setMessage("error", Logfile.LL_ERROR);
        app.setMessage("fatal", Logfile.LL_FATAL_ERROR);
        app.closeWrite();
        // Reading works on the same object after closeWrite; 'old' comes first because the append
        // kept the earlier line.
        assertEquals("old", app.getMessage());
        assertEquals("error", app.getMessage());
        assertEquals("fatal", app.getMessage());
        assertNull(app.getMessage());
        app.closeRead();

        // without append the file starts anew
        Logfile fresh = new Logfile(fn);
        fresh.setMessage("new");
        fresh.closeWrite();
        assertEquals("new", fresh.getMessage());
        assertNull(fresh.getMessage());
        fresh.closeRead();
    }
}
