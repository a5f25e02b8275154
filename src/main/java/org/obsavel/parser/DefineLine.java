/*
 * Base for one definition line: a subclass says whether a data line matches it and copies that
 * line's variable values into the shared table. line_count tells the parser how many data lines
 * the definition takes: LN_SINGLE means one, a value above one means exactly that many, and
 * LN_MULTI means a run of unknown length.
 */
package org.obsavel.parser;

import java.util.ArrayList;
import java.util.Hashtable;

/**
 * Die Abstrakte Klasse für eine Definition in der Definitionsdatei.
 */
public abstract class DefineLine {

    public static final int LN_MULTI = -1;
    public static final int LN_UNKNOW = 0;
    public static final int LN_SINGLE = 1;
    protected int line_no = 0;
    protected int line_count = LN_UNKNOW;
    /**
     * The parser treats a wildcard-only definition as optional at the end of the data and never
     * drops it as a repeated line.
     */
    protected boolean only_wildcards = true;
    protected boolean variables_exists = false;
    protected ArrayList def_obj_list = new ArrayList();

    public boolean isOnlyWildcard() {
        return only_wildcards;
    }

    public boolean isVariablesExists() {
        return variables_exists;
    }

    public boolean isMultiLine() {
        if (line_count == LN_MULTI) {
            return true;
        }
        return false;
    }

    public boolean isSingleLine() {
        if (line_count == LN_SINGLE) {
            return true;
        }
        return false;
    }

    public boolean isNumberLine() {
        if (line_count > LN_SINGLE) {
            return true;
        }
        return false;
    }

    /**
     * Returns the count of data lines, not a source position; getLineNo gives the position in the
     * definition text.
     */
    public int getLineNumber(){
        return line_count;
    }
    
    public int getLineNo(){
        return line_no;
    }
    
    abstract public boolean isMatchedDefines(String line);

    abstract public void picupData(String line, Hashtable data);

    @Override
    abstract public String toString();
}
