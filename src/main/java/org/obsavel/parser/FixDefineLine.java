/*
 * Describes one pattern line for fixed-width data. The constructor turns a definition such as
 * "3:5,10%name%" into an ordered list of filler, variable or wildcard fields. isMatchedDefines
 * tests a data line against those widths, and picupData then cuts the variables out by position
 * into a shared table. picupData does no length checks of its own, so it is meant to run on a line
 * isMatchedDefines accepted.
 */
package org.obsavel.parser;

import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/** class to describe a line of a fix-length file
  */
public class FixDefineLine extends DefineLine {

    /** constructer to get the object from the fix-length line
      */
      public FixDefineLine(String line, int line_no) {
         this.line_no = line_no;
         // The part before the first colon is the repeat count: "1" is single, "n" or "N" is
         // multi, and any other text must parse as an integer. A line without a colon makes
         // substring throw.
         int p = line.indexOf(":");
         String m = line.substring(0,p);
         
         if (m.equals("1")) {
            line_count=LN_SINGLE;
         }
         else if (m.equalsIgnoreCase("n")) {
            line_count=LN_MULTI;
         }
         else {
            line_count=Integer.parseInt(m);
         }
         line = line.substring(p+1).trim();
         if (!line.startsWith("*")) {
            // Items are split on commas and parsed as written, so spaces around a width make
            // parseInt throw.
            StringTokenizer tok = new StringTokenizer(line,",") ;
            while (tok.hasMoreTokens()) {
               String item = tok.nextToken();
               p = item.indexOf('%');
               if (p != -1) {
                  // For "10%name%", p is 2, the width is 10 and the name is the text between the
                  // percent signs, "name".
                  int length = Integer.parseInt(item.substring(0,p));
                  item = item.substring(p+1);
                  if ((p = item.indexOf('%')) != -1)
                     item = item.substring(0,p);
                  def_obj_list.add( new FixDefineObject(item, length, FixDefineObject.VARIABLE));
                  only_wildcards = false;
                  variables_exists = true;
               }
               else {
                  int length = Integer.parseInt(item);
                  def_obj_list.add(new FixDefineObject("", length, FixDefineObject.FILLER));
                  only_wildcards = false;
               }
            }
	 }
	 else {
            // A field list starting with "*" becomes one wildcard, and the rest of the line is
            // ignored.
            def_obj_list.add( new FixDefineObject("*", 0, FixDefineObject.WILDCARD));
	 }
      }

    /** check if the line is expected in the next dataline
      */
      public boolean isMatchedDefines(String dataline) {
         if (only_wildcards) {
            return true;
         }
         int p = 0;
         boolean rc = false;
         FixDefineObject o = null;
         for (int i=0; i<def_obj_list.size(); i++) {
            o = (FixDefineObject)def_obj_list.get(i);
            if (o.getType()==FixDefineObject.FILLER || o.getType()==FixDefineObject.VARIABLE) {
               // Widths add up from left to right: with a 5-wide filler and a 10-wide variable,
               // the line needs at least 15 characters.
               if (dataline.length()<p+o.getLength()) {
                  return false;
               }
               p += o.getLength();
               rc = true;
            }
            else if (o.getType()==FixDefineObject.WILDCARD) {
               rc = true;
            }
         }

         // Only when the last field is a filler must the line end exactly at the summed width; a
         // trailing variable or wildcard allows extra text.
         if (o!=null && o.getType()==FixDefineObject.FILLER) {
            if (dataline.substring(p).length()>0) {
               rc = false;
            }
         }
         return rc;
      }

    /** picup all variables an filler values from the line
      */
      public void picupData(String dataline, Hashtable data_list) {
         int p = 0;
         for (int i=0; i<def_obj_list.size(); i++) {
            FixDefineObject o = (FixDefineObject)def_obj_list.get(i);
            if (o.getType()==FixDefineObject.FILLER) {
               p += o.getLength();
            }
            else if (o.getType()==FixDefineObject.VARIABLE) {
               String value = dataline.substring(p,p+o.getLength());
               p += o.getLength();

               String key = o.getText();
               // A repeated name turns the stored value into a Vector. The first value "abc" stays
               // a String, a second value "def" gives Vector [abc, def], and later values are
               // appended.
               if (data_list.containsKey(key)) {
                  Object obj = data_list.get(key);
                  if (obj instanceof String) {
                     Vector vec = new Vector();
                     vec.add(obj);
                     vec.add(value);
                     data_list.remove(key);
                     data_list.put(key, vec);
                  }
                  else if (obj instanceof Vector) {
                     ((Vector)obj).add(value);
                  }
               }
               else {
                  data_list.put(key, value);
               }
            }
         }
      }

    /** give the string representation of the object
      */
      public String toString() {
         String s = "";
         // A fixed count other than one prints only "number:", without the count itself.
         switch (line_count) {
            case LN_MULTI:
               s+="multi:";
               break;
            case LN_SINGLE:
               s+="single:";
               break;
            default:
               s+="number:";
               break;
         }
         for (int i=0; i<def_obj_list.size(); i++) {
            s+=" '"+def_obj_list.get(i)+"'";
         }
         return s+"\n";
      }
}
