/*
 * Tests FiletreeComparer, which sorts the files of a source tree and a destination tree into
 * identical, changed, new and obsolete lists. Each test builds both trees in a temporary folder,
 * runs compareFiletrees and checks all four lists. New files exist only in the destination and
 * obsolete ones only in the source. Identical, changed and new entries are given as destination
 * paths; obsolete entries are source paths.
 */
package org.obsavel.io;

import static org.junit.jupiter.api.Assertions.*;

import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;
import java.util.HashSet;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FiletreeComparerTest {

    /**
     * Returns the path of the written file so that expected entries can be compared with the paths
     * the comparer reports.
     */
    static String write(File dir, String name, String text) throws Exception {
        File f = new File(dir, name);
        try (FileWriter w = new FileWriter(f)) {
            w.write(text);
        }
        return f.getPath();
    }

    @Test
    void sortsFilesOfTwoAbsoluteFolders(@TempDir File dir) throws Exception {
        File src = new File(dir, "src"), des = new File(dir, "des");
        src.mkdir();
        des.mkdir();
        write(src, "same.txt", "abc");
        String same = write(des, "same.txt", "abc");
        write(src, "edit.txt", "abc");
        String edit = write(des, "edit.txt", "abd");
        write(src, "grow.txt", "abc");
        String grow = write(des, "grow.txt", "abcd");
        String added = write(des, "new.txt", "x");
        String old = write(src, "old.txt", "x");

        FiletreeComparer cmp = new FiletreeComparer();
        // The source path has a trailing separator and the destination path has none, so both
        // forms of folder path are exercised.
        cmp.compareFiletrees(src.getAbsolutePath() + File.separator, des.getAbsolutePath());
        assertEquals(Arrays.asList(same), cmp.getIdenticalFiles());
        // Compared as sets because the order of the changed files is not fixed by the test.
        assertEquals(new HashSet<>(Arrays.asList(edit, grow)), new HashSet<>(cmp.getChangedFiles()));
        assertEquals(Arrays.asList(added), cmp.getNewFiles());
        assertEquals(Arrays.asList(old), cmp.getObsoleteFiles());

        // without binary compare only the size tells a change
        cmp.compareFiletrees(src.getAbsolutePath(), des.getAbsolutePath(), false, true, null);
        // 'abc' and 'abd' are both 3 bytes, so edit.txt moves to the identical files, while
        // grow.txt goes from 3 to 4 bytes and stays changed. The exact lists show that each call
        // on the reused comparer replaces the earlier results rather than adding to them.
        assertEquals(new HashSet<>(Arrays.asList(same, edit)), new HashSet<>(cmp.getIdenticalFiles()));
        assertEquals(Arrays.asList(grow), cmp.getChangedFiles());
    }

    @Test
    void comparesFilesInSubFoldersByTheirPathInTheTree(@TempDir File dir) throws Exception {
        File src = new File(dir, "src"), des = new File(dir, "des");
        // dirA exists only in the source and dirB only in the destination, while x and y exist in
        // both trees.
        for (String sub : new String[] { "src/dirA", "des/dirB", "src/x", "src/y", "des/x", "des/y" }) {
            new File(dir, sub).mkdirs();
        }
        // Both data.txt files have the same name and content but sit under different subfolders,
        // so they count as obsolete and new rather than as a pair.
        String old = write(new File(src, "dirA"), "data.txt", "abc");
        String added = write(new File(des, "dirB"), "data.txt", "abc");
        write(new File(src, "x"), "readme.txt", "abc");
        String same = write(new File(des, "x"), "readme.txt", "abc");
        write(new File(src, "y"), "readme.txt", "abc");
        String edit = write(new File(des, "y"), "readme.txt", "abd");

        FiletreeComparer cmp = new FiletreeComparer();
        cmp.compareFiletrees(src.getAbsolutePath(), des.getAbsolutePath());
        assertEquals(Arrays.asList(same), cmp.getIdenticalFiles());
        assertEquals(Arrays.asList(edit), cmp.getChangedFiles());
        assertEquals(Arrays.asList(added), cmp.getNewFiles());
        assertEquals(Arrays.asList(old), cmp.getObsoleteFiles());
    }
}
