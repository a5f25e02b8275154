/*
 * Checks a data file against a definition file and collects named values. readDefinition must run
 * first. It builds def_line_list from a string or from def_fn, creating fix or variable
 * definitions according to the last "type:" line. readData then walks the data lines while
 * def_line_idx moves through the definitions, and each definition's line kind decides how many
 * data lines it takes. getValue and getSize read the resulting table, where a key maps either to a
 * String or to a Vector.
 */
package org.obsavel.parser;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.StringReader;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * Der Parser
 * <p/>
 * Format Definitionsdatei: Zeilen, die mit # oder // beginnen, sind Kommentare.
 * Eine Zeile "type: fix" oder "type: variable" legt die Art der folgenden
 * Definitionszeilen fest (Standard: variable).
 */
public class DefineParser {

    public static final int FIX = 0;
    public static final int VARIABLE = 1;
    /**
     * Definitions in file order; parseData moves through them with def_line_idx.
     */
    protected Vector def_line_list = new Vector();
    /**
     * Filled by picupData during parseData and cleared at the start of each data read.
     */
    protected Hashtable data_list = new Hashtable();
    protected String def_fn = "";
    protected String data_fn = "";
    /**
     * Index of the next definition readNextDefineLine will return.
     */
    protected int def_line_idx = 0;
    /**
     * When true, leftover definitions after the data ends do not raise an error.
     */
    protected boolean ignore_missing_datalines = false;
    /**
     * Set by "type:" lines while definitions are read, and also used as an index into the names in
     * toString.
     */
    protected int type = VARIABLE;

    public DefineParser(String def_filename, String data_filename) {
        def_fn = def_filename;
        data_fn = data_filename;
    }

    public void readDefinition() throws Exception {
        parseDefinition(null);
    }

    public void readDefinition(String define) throws Exception {
        parseDefinition(define);
    }

    public void readData() throws Exception {
        // Guards the field's value, since only FIX and VARIABLE index the names in toString.
        if (type != FIX && type != VARIABLE) {
            throw new DataParseException("DataParseError: Wrong type are specified");
        }
        parseData(null);
    }

    public void readData(String data) throws Exception {
        if (type != FIX && type != VARIABLE) {
            throw new DataParseException("DataParseError: Wrong type are specified");
        }
        parseData(data);
    }

    public String getValue(String key) {
        return getValue(key, 0);
    }

    /**
     * The index is ignored for a String value. An out-of-range index on a Vector throws. An absent
     * key gives null.
     */
    public String getValue(String key, int index) {
        if (data_list.containsKey(key)) {
            Object obj = data_list.get(key);
            if (obj instanceof String) {
                return ((String) obj);
            } else if (obj instanceof Vector) {
                return ((String) ((Vector) obj).get(index));
            }
        }
        return null;
    }

    /**
     * Returns -1 for an absent key, so a key with an empty Vector (0) can be told apart.
     */
    public int getSize(String key) {
        if (data_list.containsKey(key)) {
            Object obj = data_list.get(key);
            if (obj instanceof String) {
                return 1;
            } else if (obj instanceof Vector) {
                return ((Vector) obj).size();
            }
        }
        return -1;
    }

    @Override
    public String toString() {
        // Indexed by type: FIX is 0 and VARIABLE is 1. Vector values are joined with '|', for
        // example "name: 'a|b'", and keys follow Hashtable order.
        String[] type_str = {"fix", "variable"};
        String s;
        if (data_fn != null) {
            s = data_fn + " - type[" + type_str[type] + "]:\n\n";
        } else {
            s = "unknown filename - type[" + type_str[type] + "]:\n\n";
        }
        for (Iterator it = data_list.keySet().iterator(); it.hasNext();) {
            String key = (String) it.next();
            Object obj = data_list.get(key);
            if (obj instanceof String) {
                s += key + ": '" + obj + "'\n";
            } else if (obj instanceof java.util.Vector) {
                Vector v = (java.util.Vector) obj;
                s += key + ": '";
                for (int i = 0; i < v.size(); i++) {
                    if (i > 0) {
                        s += "|";
                    }
                    s += v.elementAt(i);
                }
                s += "'\n";
            }
        }
        return s;
    }

    public boolean getIgnoreMissingDataLines() {
        return ignore_missing_datalines;
    }

    public void setIgnoreMissingData(boolean b) {
        ignore_missing_datalines = b;
    }

    /**
     * The word after the first ':' is compared without regard to case, so "Type: Fix" gives FIX. A
     * missing colon or any other word throws.
     */
    protected int getType(String line) throws Exception {
        int type = VARIABLE;
        int p;
        p = line.indexOf(':');
        if (p != -1) {
            String type_str = line.substring(p + 1).trim();
            if (type_str.equalsIgnoreCase("fix")) {
                type = FIX;
            } else if (type_str.equalsIgnoreCase("variable")) {
                type = VARIABLE;
            } else {
                throw new Exception("not correct typedefinition");
            }
        } else {
            throw new Exception("not correct typedefinition");
        }
        return type;
    }

    /**
     * The list and the type are reset on every call, so nothing carries over from an earlier
     * definition. Errors while opening the file come before the try block and are not wrapped.
     */
    protected void parseDefinition(String def_data) throws Exception {
        def_line_list.clear();
        type = VARIABLE;
        BufferedReader br;
        if (def_data != null) {
            br = new BufferedReader(new StringReader(def_data));
        } else {
            br = new BufferedReader(new FileReader(def_fn));
        }
        String line = "";
        String last_line = "";
        try {
            int lc = 0;
            while ((line = br.readLine()) != null) {
                lc++;

                // Empty and comment lines are skipped and do not become last_line, so a repeat
                // separated only by comments still counts as a repeat.
                if (line.length() > 0 && !line.startsWith("#") && !line.startsWith("//")) {
                    try {
                        // Any line starting with "type" in any case switches the kind, so a
                        // definition beginning with those letters cannot be written.
                        if (line.toLowerCase().startsWith("type")) {
                            type = getType(line);
                        } else if (type == VARIABLE) {
                            DefineLine dl = new VariableDefineLine(line, lc);
                            // A definition with fixed text that equals the previous line, ignoring
                            // case, is dropped, so "Header" twice in a row gives one entry.
                            // Wildcard-only lines are always kept.
                            if ((!dl.isOnlyWildcard() && !line.equalsIgnoreCase(last_line)) || dl.isOnlyWildcard()) {
                                def_line_list.add(dl);
                            }
                        } else if (type == FIX) {
                            DefineLine dl = new FixDefineLine(line, lc);
                            if ((!dl.isOnlyWildcard() && !line.equalsIgnoreCase(last_line)) || dl.isOnlyWildcard()) {
                                def_line_list.add(dl);
                            }
                        }
                    } catch (Exception ex) {
                        // Any construction or type error is reported together with the offending
                        // definition text.
                        throw new DefineParseException("DefineParseError at '" + line + "', " + ex);
                    }
                    // Type lines also become last_line, so a definition right after one is
                    // compared against it.
                    last_line = line;
                }
            }
        } catch (Exception ex) {
            br.close();
            throw ex;
        }
        br.close();
    }

    protected void parseData(String data) throws Exception {
        // Each read starts from an empty table, so values from an earlier data set are lost.
        data_list.clear();
        BufferedReader br;
        if (data != null) {
            br = new BufferedReader(new StringReader(data));
        } else {
            br = new BufferedReader(new FileReader(data_fn));
        }
        String dataline = "";
        int lc = 0;
        int lnc = 0; // Linie in der Numberline
        try {
            // Rewinds the cursor, so readData can be called again with new data.
            DefineLine dl = readFirstDefineLine();
            while ((dataline = br.readLine()) != null) {
                lc++;
                // Once every definition is used, the remaining data lines are not checked.
                if (dl == null) {
                    break;
                }
                if (dl.isSingleLine()) {
                    if (dl.isMatchedDefines(dataline)) {
                        if (dl.isVariablesExists()) {
                            dl.picupData(dataline, data_list);
                        }
                        dl = readNextDefineLine();
                    } else {
                        throw new DataParseException("DataParseError: No match at line (" + lc + ") '" + dataline + "', wrong or missing definition (singleline)");
                    }
                } else if (dl.isNumberLine()) {
                    if (dl.isMatchedDefines(dataline)) {
                        lnc++;
                        if (dl.isVariablesExists()) {
                            dl.picupData(dataline, data_list);
                        }
                        if (lnc == dl.getLineNumber()) {
                            lnc = 0;
                            dl = readNextDefineLine();
                        }
                    } else {
                        throw new DataParseException("DataParseError: No match at line (" + lc + ") '" + dataline + "', wrong or missing definition (numberline)");
                    }
                } else if (dl.isMultiLine()) {
                    int read = -1;
                    DefineLine ndl = getNextDefineLine();
                    if (dl.isMatchedDefines(dataline) && ndl != null && ndl.isMatchedDefines(dataline)) {
                        // When both definitions match, the one with fixed text wins, and when they
                        // are alike the next definition wins. Example: a wildcard-only run
                        // followed by the fixed line "END" ends at "END".
                        if (dl.isOnlyWildcard() && !ndl.isOnlyWildcard()) {
                            read = 1;
                        } else if (!dl.isOnlyWildcard() && ndl.isOnlyWildcard()) {
                            read = 0;
                        } else {
                            read = 1;
                        }
                    } else if (dl.isMatchedDefines(dataline)) {
                        read = 0;
                    } else if (ndl != null && ndl.isMatchedDefines(dataline)) {
                        read = 1;
                    }
                    switch (read) {
                        case 0:
                            if (dl.isVariablesExists()) {
                                dl.picupData(dataline, data_list);
                            }
                            break;
                        case 1:
                            // The cursor still points at ndl, so this returns ndl and is not null
                            // here. If ndl is itself multi-line, the run continues with it.
                            dl = readNextDefineLine();
                            if (dl.isVariablesExists()) {
                                dl.picupData(dataline, data_list);
                            }
                            // A single-line definition is fully used by this line, so the parser
                            // moves past it at once; for a counted one this is its first line.
                            if (dl.isSingleLine()) {
                                dl = readNextDefineLine();
                            } else if (dl.isNumberLine()) {
                                // Counts this line as the first of the counted definition, so it
                                // needs getLineNumber minus one more lines.
                                lnc++;
                            }
                            break;
                        default:
                            throw new DataParseException("DataParseError: No match at line (" + lc + ") '" + dataline + "', wrong or missing definition (multiline)");
                    }
                }
            }
            // An open multi-line run is complete; any definition still left that has fixed text
            // means the data ended early, unless missing lines are ignored.
            if (dl != null && dl.isMultiLine()) dl = readNextDefineLine();
            // Only the definition at the cursor is checked. A counted definition still half-filled
            // when the data ends also lands here.
            if (dl != null && !dl.isOnlyWildcard() && !ignore_missing_datalines) {
                throw new DataParseException("DataParseError: More definitions as datalines, " + dl);
            }
        } catch (DataParseException ex) {
            br.close();
            throw ex;
        } catch (Exception ex) {
            br.close();
            throw new DataParseException("DataParseError at line (" + lc + ") '" + dataline + "', " + ex);
        }
        br.close();
    }

    /**
     * Rewinds so the next readNextDefineLine returns the first definition.
     */
    protected void resetDefineLines() {
        def_line_idx = 0;
    }

    protected DefineLine readFirstDefineLine() {
        def_line_idx = 0;
        return readNextDefineLine();
    }

    /**
     * Returns the definition at the cursor and then moves past it. At the end it returns null and
     * the cursor stays put.
     */
    protected DefineLine readNextDefineLine() {
        if (def_line_idx < def_line_list.size()) {
            def_line_idx++;
            return ((DefineLine) def_line_list.get(def_line_idx - 1));
        }
        return null;
    }

    /**
     * Returns the same element readNextDefineLine would return, but leaves the cursor where it is.
     */
    protected DefineLine getNextDefineLine() {
        if (def_line_idx < def_line_list.size()) {
            return ((DefineLine) def_line_list.get(def_line_idx));
        }
        return null;
    }
}
