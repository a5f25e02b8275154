package org.obsavel.parser;

/** class to describe one field of a variable-length line
  */

public class VariableDefineObject {

    protected String text;
    protected int type;

    /** type of this field [10]
      */
    public static final int TEXT = 10;
    /** type of this field [11]
      */
    public static final int WILDCARD = 11;
    /** type of this field [12]
      */
    public static final int VARIABLE = 12;

    /** constructer of the object
      */
    VariableDefineObject(String text, int type) {
       this.text = text;
       this.type = type;
    }
    /** get the text of the object
      */
    public String getText() {
       return text;
    }
    /** get the type of the object
      */
    public int getType() {
       return type;
    }
    /** test if the type of the object is a text
      */
    public boolean isText() {
       if (type==TEXT) {
          return true;
       }
       return false;
    }
    /** test if the type of the object is a wildcard
      */
    public boolean isWildcard() {
       if (type==WILDCARD) {
          return true;
       }
       return false;
    }
    /** test if the type of the object is a variable
      */
    public boolean isVariable() {
       if (type==VARIABLE) {
          return true;
       }
       return false;
    }
    /** get a string representation of the object
      */
    public String toString() {
       // The text comes first, so a variable named "x" prints as "x[VARIABLE]".
       String s = text;
       switch(type) {
         case TEXT:
            s+="[TEXT]";
            break;
         case WILDCARD:
            s+="[WILDCARD]";
            break;
         case VARIABLE:
            s+="[VARIABLE]";
            break;
       }
       return s;
    }
}
