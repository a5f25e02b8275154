/*
 * Tests FiletreeSearcher together with FiletreeFilter on a small tree in a temporary folder. find
 * runs a search and turns the returned paths into a set of bare file names, so each check ignores
 * order. The test goes through extension rules, name rules, size rules and searchFirstFiletree,
 * clearing the one shared filter between groups.
 */
package org.obsavel.io;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FiletreeSearcherTest {

    @TempDir
    Path root;

    private final FiletreeSearcher searcher = new FiletreeSearcher();

    /**
     * Fails if two returned paths share a file name, since the set would silently merge them.
     */
    private Set<String> find(boolean subdirs, FiletreeFilter f) throws Exception {
        Set<String> names = new HashSet<String>();
        // The raw Vector holds path strings, hence the cast below.
        Vector v = searcher.searchFiletree(root.toString(), subdirs, f);
        for (Object fn : v) {
            names.add(new File((String) fn).getName());
        }
        assertEquals(v.size(), names.size());
        return names;
    }

    private static Set<String> set(String... s) {
        return new HashSet<String>(Arrays.asList(s));
    }

    @Test
    void filterRulesAndSubfolders() throws Exception {
        Files.write(root.resolve("a.txt"), new byte[3]);
        Files.write(root.resolve("b.tar.gz"), new byte[6]);
        Files.write(root.resolve("README"), new byte[0]);
        Files.createDirectories(root.resolve("sub/deep"));
        Files.write(root.resolve("sub/deep/c.txt"), new byte[1]);

        // A null filter accepts every file, including the empty README that has no extension; the
        // sub and deep folders are not listed.
        assertEquals(set("a.txt", "b.tar.gz", "README", "c.txt"), find(true, null));
        FiletreeFilter f = new FiletreeFilter();
        f.acceptFileExtension("txt");
        assertEquals(set("a.txt"), find(false, f));
        assertEquals(set("a.txt", "c.txt"), find(true, f));
        // Extension rules add up: after gz is added, both txt files and b.tar.gz match, the last
        // of these through its final extension.
        f.acceptFileExtensions(new String[] {"gz"});
        assertEquals(set("a.txt", "b.tar.gz"), find(false, f));

        f.clear();
        f.acceptFileNames(new String[] {"README", "c.txt"});
        assertEquals(set("README", "c.txt"), find(true, f));
        // Name and extension rules must both hold: README has no txt extension, so only c.txt is
        // left.
        f.acceptFileExtension("txt");
        assertEquals(set("c.txt"), find(true, f));

        f.clear();
        // Each acceptFileSize call replaces the earlier size rule, as the three results show.
        // README (0 bytes) and c.txt (1 byte) are smaller than 3, a.txt has exactly 3 bytes and
        // b.tar.gz has 6.
        f.acceptFileSize(3, FiletreeFilter.SMALLER);
        assertEquals(set("README", "c.txt"), find(true, f));
        f.acceptFileSize(3, FiletreeFilter.EQUAL);
        assertEquals(set("a.txt"), find(true, f));
        f.acceptFileSize(3, FiletreeFilter.GREATER);
        assertEquals(set("b.tar.gz"), find(true, f));

        f.clear();
        f.acceptFileName("c.txt");
        // searchFirstFiletree returns the absolute path of the match. It returns null when
        // subfolders are excluded and nothing matches at the top, or when the root does not exist.
        assertEquals(root.resolve("sub/deep/c.txt").toFile().getAbsolutePath(),
                searcher.searchFirstFiletree(root.toString(), true, f));
        assertNull(searcher.searchFirstFiletree(root.toString(), false, f));
        assertNull(searcher.searchFirstFiletree(root.resolve("missing").toString(), true, null));
    }
}
