/*
 * Tests the small helpers in org.obsavel.util. These cover splitting, replacing, padding, trimming
 * and reversing strings; parsing and formatting dates with FormatCalendar patterns; rounding; and
 * two collections, a map that keeps a list of values per key and an ordered map with unique keys.
 * Each test pins behaviour with worked examples, including null input, text too long for padding,
 * invalid dates and indexes out of range.
 */
package org.obsavel.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Calendar;

import org.junit.jupiter.api.Test;

class UtilTest {

    @Test
    void stringUtil() {
        // With true, parts are trimmed, so ' b ' becomes 'b'. Empty parts are kept, including the
        // one after the last '|', which gives 4 parts.
        assertArrayEquals(new String[] {"a", "", "b", ""}, StringUtil.split("a|| b |", '|', true));
        // Without the flag, spaces stay in the parts.
        assertArrayEquals(new String[] {"a", " b "}, StringUtil.split("a| b ", '|'));
        // An empty string gives no parts rather than one empty part.
        assertEquals(0, StringUtil.split("").length);
        assertEquals("a::b::", StringUtil.replace("a.b.", ".", "::"));
        // null input gives an empty string.
        assertEquals("", StringUtil.replace(null, ".", ":"));
        assertEquals("007", StringUtil.lpad("7", 3, '0'));
        assertEquals("ab..", StringUtil.rpad("ab", 4, '.'));
        // A length shorter than the text cuts it, and both lpad and rpad keep the first
        // characters.
        assertEquals("abc", StringUtil.lpad("abcdef", 3, '0'));
        assertEquals("abc", StringUtil.rpad("abcdef", 3, '.'));
        // Only one occurrence is removed at each end, as 'xxaxx' becoming 'xax' shows.
        assertEquals("a/b", StringUtil.trim("/a/b/", '/'));
        assertEquals("xax", StringUtil.trim("xxaxx", "x"));
        // The char form reverses the order of the parts between separators; the single-argument
        // form reverses the characters.
        assertEquals("c|b|a", StringUtil.reverse("a|b|c", '|'));
        assertEquals("cba", StringUtil.reverse("abc"));
    }

    @Test
    void formatCalendar() throws Exception {
        String format = "dd.mm.yyyy hh:mi:ss";
        // Surrounding spaces are ignored; dd, mm, yyyy, hh, mi and ss stand for day, month, year,
        // hour, minute and second.
        Calendar c = FormatCalendar.toDate(" 07.03.2024 09:05:30 ", format);
        assertEquals(7, c.get(Calendar.DAY_OF_MONTH));
        assertEquals(Calendar.MARCH, c.get(Calendar.MONTH));
        assertEquals(2024, c.get(Calendar.YEAR));
        assertEquals(9, c.get(Calendar.HOUR_OF_DAY));
        assertEquals(5, c.get(Calendar.MINUTE));
        assertEquals(30, c.get(Calendar.SECOND));
        assertEquals("07.03.2024 09:05:30", FormatCalendar.toString(c, format));
        // Upper-case pattern letters work as well, and yy writes a two-digit year.
        assertEquals("240307", FormatCalendar.toString(c, "YYMMDD"));
        // '24' read with yy gives 2024.
        assertEquals(2024, FormatCalendar.toDate("240307", "yymmdd").get(Calendar.YEAR));
        // Each field must fill the width of its pattern and must be digits.
        assertThrows(Exception.class, () -> FormatCalendar.toDate("7.3.2024", "dd.mm.yyyy"));
        assertThrows(Exception.class, () -> FormatCalendar.toDate("xx.03.2024", "dd.mm.yyyy"));
    }

    @Test
    void dateAtMidnightAndDayOutOfRange() {
        Calendar want = Calendar.getInstance();
        want.clear();
        want.set(2024, Calendar.MARCH, 7);
        // want.clear() zeroes every time field, so the expected value is midnight to the
        // millisecond.
        assertEquals(want.getTime(), FormatCalendar.DateStr10ToDate("07.03.24").getTime());
        // Day 32 is rejected rather than rolled over into February.
        assertThrows(Exception.class, () -> FormatCalendar.toDate("32.01.2024", "dd.mm.yyyy"));
    }

    @Test
    void mathematicRound() {
        // Halves round up: 2.345 gives 2.35 and 2.5 gives 3.0, while -1.24 simply drops to -1.2.
        assertEquals(2.35, Mathematic.round(2.345, 2));
        assertEquals(3.142, Mathematic.round(3.14159, 3));
        assertEquals(-1.2, Mathematic.round(-1.24, 1));
        assertEquals(3.0, Mathematic.round(2.5, 0));
        // a negative count acts like zero
        assertEquals(1235.0, Mathematic.round(1234.56, -1));
    }

    @Test
    void multiHashMap() {
        MultiHashMap<String, String> m = new MultiHashMap<String, String>();
        m.put("k", "1");
        m.put("k", "2");
        m.put("j", "3");
        assertEquals(Arrays.asList("1", "2"), m.get("k"));
        assertEquals("1", m.getFirst("k"));
        assertEquals("2", m.getLast("k"));
        assertEquals("2", m.get("k", 1));
        // size counts keys, while totalSize counts all values under every key.
        assertEquals(2, m.size());
        assertEquals(3, m.totalSize());
        assertTrue(m.containsValue("3"));
        assertFalse(m.containsValue("4"));
        // remove(key, index) takes one value out of the key's list and returns it.
        assertEquals("1", m.remove("k", 0));
        assertEquals(Arrays.asList("2"), m.get("k"));
        // An unknown key gives null, but a bad index on a known key throws.
        assertNull(m.get("none", 0));
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> m.get("k", 1));
    }

    @Test
    void multiHashMapsWithEqualContentAreEqual() {
        MultiHashMap<String, String> a = new MultiHashMap<String, String>(), b = new MultiHashMap<String, String>();
        a.put("k", "1");
        b.put("k", "1");
        // equals compares contents, not identity.
        assertEquals(a, b);
    }

    @Test
    void uniqueArrayList() {
        UniqueArrayList<String, Integer> u = new UniqueArrayList<String, Integer>();
        u.put("a", 1);
        u.put("b", 2);
        u.put("c", 3);
        // put on a present key replaces its value and keeps its position.
        u.put("b", 22);
        assertEquals("{a=1, b=22, c=3}", u.toString());
        // insert places the pair at the index and shifts the later entries back.
        u.insert(1, "x", 9);
        assertEquals("{a=1, x=9, b=22, c=3}", u.toString());
        // remove(int) removes by position and remove(key) by key, each returning the removed
        // value.
        assertEquals(Integer.valueOf(1), u.remove(0));
        assertEquals("{x=9, b=22, c=3}", u.toString());
        assertEquals(Integer.valueOf(22), u.remove("b"));
        assertEquals(Integer.valueOf(3), u.remove("c"));
        // A new key goes to the end.
        u.put("d", 4);
        assertEquals("{x=9, d=4}", u.toString());
        // Index 2 equals the size here and still throws, so insert cannot append.
        assertThrows(ArrayIndexOutOfBoundsException.class, () -> u.insert(2, "y", 5));
    }

    @Test
    void insertOfPresentKeyMovesIt() {
        UniqueArrayList<String, Integer> u = new UniqueArrayList<String, Integer>();
        u.put("a", 1);
        u.put("b", 2);
        u.put("c", 3);
        // The key ends at index 1 rather than 2, because its old entry before the target leaves
        // the list and everything after it moves down one.
        u.insert(2, "a", 9);
        assertEquals("{b=2, a=9, c=3}", u.toString());
    }
}
