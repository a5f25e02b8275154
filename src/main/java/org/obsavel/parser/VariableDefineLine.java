/*
 * Describes one pattern line for data whose fields vary in length. The constructor breaks a
 * definition into literal text, variables named between percent signs, and "*" wildcards.
 * isMatchedDefines checks that the literals occur in order and, when a literal ends the pattern,
 * that it also ends the line. picupData takes each variable as the text between the literals
 * around it and adds it to a shared table. It does not check its searches, so it relies on a line
 * that isMatchedDefines accepted.
 */
package org.obsavel.parser;

import java.util.Hashtable;
import java.util.Vector;

/** class to describe a line from a variable-length file
  */
public class VariableDefineLine extends DefineLine {

    /** constructer to get the object from a variable-length line
      */
      public VariableDefineLine(String line, int line_no) {
         this.line_no = line_no;
         // As in the fixed-width form, the text before the first colon gives the count: "1", "n"
         // or "N", or an integer.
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
         // Unlike the fixed-width form, the rest is not trimmed, so spaces count as literal text.
         line = line.substring(p+1);

         // buf collects characters. A '%' closes it as TEXT and starts a name, and the next '%'
         // closes the name as VARIABLE. For example, "n:ID=%id%;*" gives "ID=" as TEXT, "id" as
         // VARIABLE, ";" as TEXT and "*" as WILDCARD.
         String buf = "";
         boolean is_variable = false;
         for (int i=0; i<line.length(); i++ ) {
            char c = line.charAt(i);
            switch (c) {
               case '%':
                  if (!is_variable) {
                     if (buf.length()>0) {
                        def_obj_list.add( new VariableDefineObject(buf, VariableDefineObject.TEXT));
                        only_wildcards = false;
                     }
                     buf = "";
                     is_variable = true;
                  }
                  else {
                     if (buf.length()>0) {
                        def_obj_list.add( new VariableDefineObject(buf, VariableDefineObject.VARIABLE));
                        only_wildcards = false;
                        variables_exists = true;
                     }
                     buf = "";
                     is_variable = false;
                  }
                  break;
               case '*':
                  if (buf.length()>0) {
                     def_obj_list.add( new VariableDefineObject(buf, VariableDefineObject.TEXT));
                     only_wildcards = false;
                  }
                  buf = "";
                  // Adding a wildcard leaves only_wildcards unchanged, unlike every other field
                  // added here.
                  def_obj_list.add( new VariableDefineObject(""+c, VariableDefineObject.WILDCARD));
                  break;
               default:
                  buf+=c;
                  break;
            }
         }
         // Text left after the last delimiter becomes a final TEXT field.
         if (buf.length()>0) {
            def_obj_list.add( new VariableDefineObject(buf, VariableDefineObject.TEXT));
            only_wildcards = false;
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
         VariableDefineObject o = null;
         for (int i=0; i<def_obj_list.size(); i++) {
            o = (VariableDefineObject)def_obj_list.get(i);
            if (o.getType()==VariableDefineObject.TEXT) {
               // Each literal is searched from the end of the previous one, so the literals must
               // appear in pattern order; variables and wildcards consume nothing here.
               if ((p = dataline.indexOf(o.getText(), p)) == -1)
                  return false;
               // A trailing literal is taken at its last place, where it can end the line.
               if (i+1==def_obj_list.size()) p = dataline.lastIndexOf(o.getText());
               p += o.getText().length();
               rc = true;
            }
            else if (o.getType()==VariableDefineObject.WILDCARD || o.getType()==VariableDefineObject.VARIABLE) {
               rc = true;
            }
         }
         // Take the fields "ID=", id, ";". On "ID=7;" the final ";" is found at 4, p becomes 5 and
         // nothing follows, so the result is true. On "ID=7;x" the remaining "x" makes it false.
         if (o!=null && o.getType()==VariableDefineObject.TEXT) {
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
         String value;
         VariableDefineObject o;
         for (int i=0; i<def_obj_list.size(); i++) {
            o = (VariableDefineObject)def_obj_list.get(i);
            if (o.getType()==VariableDefineObject.TEXT) {
               // indexOf is not checked here; the code relies on a prior isMatchedDefines call
               // having found each literal in this order.
               p = dataline.indexOf(o.getText(), p);
               p += o.getText().length();
            }
            else if (o.getType()==VariableDefineObject.VARIABLE) {
               VariableDefineObject no = null;
               // A variable ends where the next field's text begins, wildcards between them match
               // nothing; with no next field it runs to the end of the line.
               int j = i+1;
               while (j<def_obj_list.size() && ((VariableDefineObject)def_obj_list.get(j)).isWildcard()) j++;
               if (j<def_obj_list.size()) {
                  no = (VariableDefineObject)def_obj_list.get(j);
               }
               if (no!=null) {
                  // A last literal is taken at its last place, as in isMatchedDefines. With
                  // "ID=7;" the value is substring(3,4), "7", and p stops at the ";" so the
                  // following TEXT step passes over it.
                  int p2 = j+1==def_obj_list.size() ? dataline.lastIndexOf(no.getText()) : dataline.indexOf(no.getText(), p);
                  value = dataline.substring(p,p2);
                  p = p2;
               }
               else {
                  value = dataline.substring(p);
               }
               String key = o.getText();
               // Repeated names collect into a Vector, just as in the fixed-width form.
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
