package org.obsavel.gui;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.Hashtable;

import org.obsavel.util.StringUtil;

/**
 * XForm supports a Hashtable to manage the component names. This could be a part
 * of the XForm-Class.
 */
public class XFieldList {

    // Hashtable or Vector?
    Hashtable prop_list = new Hashtable();

    // ---------------------------------------------------------------------------

    /**
     * Adds an XField Object to the FieldList. Throws an Exception if there is no Name for the field defined.
     * @param fd
     * @throws XValidateException
     */
    public void put(XField fd) throws XValidateException {
        // The property name is the key; putting a second field with the same name replaces the
        // first.
        if (fd.getPropertieName().length() > 0) {
            prop_list.put(fd.getPropertieName(), fd);
        } else {
            throw new XValidateException("No Field-Name was defined");
        }
    }

    /**
    * Returns the XField object for the given
    * propertie-name.
    * @param prop_name
    * @return the XField object
    */
    public XField get(String prop_name) {
        return (XField) prop_list.get(prop_name);
    }

    /**
     * Clears the list of XFields
     */
    public void clear() {
        prop_list.clear();
    }
    
    // ---------------------------------------------------------------------------

    /**
     * Used for definition of Field-Informatons from a java Object array
     */
    public void setDefinitonArray(Object[][] arr) throws XValidateException {
        // The list is rebuilt, so earlier definitions are dropped even if a later row fails.
        prop_list.clear();
        for (int i=0; i < arr.length; i++) {
            // Each row must hold five entries in order: type, name, format, data object, mandatory
            // flag as text.
            String typ = (String) arr[i][0];
            String name = (String) arr[i][1];
            String format = (String) arr[i][2];
            Object obj = arr[i][3];
            String mandatory = (String) arr[i][4];
            XField f = setDefinition(typ, name, format, obj, mandatory);
            put(f);
        }
    }

    /**
     * Used for definition of Field-Informatons
     */
    public void readDefinitionFile(String fn, Object obj) throws XValidateException {
        // Clears first; a read error leaves the list holding only the lines read so far.
        prop_list.clear();
        int lc=0;

        try (FileReader fr = new FileReader(fn)) {

            BufferedReader br = new BufferedReader(fr);

            String line = "";

            // Each non-empty line is "type,name,format,mandatory"; every field gets the same data
            // object.
            while ((line = br.readLine()) != null) {
                lc += 1;
                line = line.trim();
                if (line.length() > 0) {
                    String str_arr[] = StringUtil.split(line, ',');
                    XField f = setDefinition(
                        str_arr[0].trim(), str_arr[1].trim(),
                        str_arr[2].trim(), obj, str_arr[3].trim());
                    put(f);
                }
            }

        } catch (Exception ex) {
            // Any failure, including a line with fewer than four parts, is reported with the count
            // of lines read so far.
            throw new XValidateException("ReadDefinitionError in line " + lc + ": " + ex);
        }
    }

    // --------------------------------------------------------------------------------------

    /**
     * Internal Helper to get an XField
     */
    private XField setDefinition(String typ, String name, String format, Object obj, String str_mandatory) 
        throws XValidateException {

        XField f = null;
        // Only "TRUE" or "FALSE" in any letter case are accepted; anything else is rejected before
        // the type is checked.
        if (!str_mandatory.equalsIgnoreCase(XField.TRUE) && !str_mandatory.equalsIgnoreCase(XField.FALSE)) {
            throw new XValidateException("No valid mandatory option");
        }
        boolean mandatory = str_mandatory.equalsIgnoreCase(XField.TRUE);

        // The format is used only by DATE fields and is ignored for the other types.
        if (typ.equalsIgnoreCase(XField.STRING)) {
            f = new XFieldString(name, obj, mandatory);
        } else if (typ.equalsIgnoreCase(XField.DATE)) {
            f = new XFieldDate(name, format, obj, mandatory);
        } else if (typ.equalsIgnoreCase(XField.INTEGER)) {
            f = new XFieldInteger(name, obj, mandatory);
        } else if (typ.equalsIgnoreCase(XField.DOUBLE)) {
            f = new XFieldDouble(name, obj, mandatory);
        } else if (typ.equalsIgnoreCase(XField.BOOLEAN)) {
            f = new XFieldBoolean(name, obj, mandatory);
        } else {
            throw new XValidateException("No Type defined for " + name);
        }
        return f;
    }
}
