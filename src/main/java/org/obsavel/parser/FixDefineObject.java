package org.obsavel.parser;

/** class to describe one field of a fix-length line
  */

public class FixDefineObject {

    protected String text;
    protected int type;
    protected int length;

    /** type of this field [15]
      */
    public static final int FILLER = 15;
    /** type of this field [16]
      */
    public static final int WILDCARD = 16;
    /** type of this field [17]
      */
    public static final int VARIABLE = 17;

    /** constructer of the object
      */
    FixDefineObject(String text, int length, int type) {
       this.text = text;
       this.type = type;
       this.length = length;
    }
    /** get the text of the object
      */
    public String getText() {
       return text;
    }
    /** get the length of the object
      */
    public int getLength() {
       return length;
    }
    /** get the type of the object
      */
    public int getType() {
       return type;
    }
    /** test if the type of the object is a filler
      */
    public boolean isFiller() {
       if (type==FILLER) {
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
       // Fillers have empty text, so they print only as "[FILLER]"; an unknown type adds no
       // suffix.
       String s = text;
       switch(type) {
         case FILLER:
            s+="[FILLER]";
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
