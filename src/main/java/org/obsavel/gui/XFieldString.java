/*
 * Binds a String field of a data object to a Swing component. readFormValue stores the component's
 * text through Field.set, and setFormValue reads the field, casts it to String and shows it. Text
 * fields and text areas give their trimmed text, and combo boxes give their trimmed selected item.
 * Other component types throw XValidateException in both directions.
 */
package org.obsavel.gui;

import java.awt.Component;
import java.lang.reflect.Field;

import javax.swing.JComboBox;
import javax.swing.JTextArea;
import javax.swing.JTextField;

public class XFieldString extends XField {

    public XFieldString(String prop_name) {
        this(prop_name, null, false);
    }

    public XFieldString(String prop_name, boolean is_mandatory) {
        super(prop_name, null, is_mandatory);
    }

    public XFieldString(String prop_name, Object object, boolean is_mandatory) {
        super(prop_name, object, is_mandatory);
    }

    @Override
    public void readFormValue(Component c) throws Exception {
        Object obj = getDataObject();
        Field fd = getDataField(obj);
        // A non-mandatory empty component stores an empty string, never null, which differs from
        // XFieldInteger, where the old value is kept.
        fd.set(obj, getString(c, is_mandatory));
    }

    @Override
    public void setFormValue(Component c) throws Exception {
        Object obj = getDataObject();
        Field fd = getDataField(obj);
        // The data field must hold a String or null; any other type fails here with
        // ClassCastException.
        setString(c, (String) fd.get(obj));
    }

    //
    // Helper
    //
    protected static String getString(Component c, boolean is_mandatory) throws XValidateException, XMandatoryException {
        if (c instanceof JTextField) {
            String s = ((JTextField) c).getText().trim();
            // The text is trimmed before the check, so "   " fails a mandatory field and is stored
            // as "" otherwise.
            if (is_mandatory && s.length() == 0) {
                    throw new XMandatoryException("Field is empty " + c.getClass().toString());
            }
            return s;
        } else
        if (c instanceof JTextArea) {
            String s = ((JTextArea) c).getText().trim();
            if (is_mandatory && s.length() == 0) {
                    throw new XMandatoryException("Field is empty " + c.getClass().toString());
            }
            return s;
        } else
        if (c instanceof JComboBox) {
            if (is_mandatory) {
                // Only a missing selection counts as empty; a selected item whose text is blank
                // passes the mandatory check.
                if (((JComboBox) c).getSelectedIndex() == -1) {
                    throw new XMandatoryException("Field is empty " + c.getClass().toString());
                }
            }
            // The selected item must be a String; with no selection and not mandatory, the value is
            // empty.
            Object item = ((JComboBox) c).getSelectedItem();
            return item == null ? "" : ((String) item).trim();
        } else {
            throw new XValidateException("No Convert-Method exist for " + c.getClass().toString());
        }
    }

    protected static void setString(Component c, String val) throws XValidateException {
        if (c instanceof JTextField) {
            ((JTextField) c).setText(val);
        } else
        if (c instanceof JTextArea) {
            ((JTextArea) c).setText(val);
        } else
        if (c instanceof JComboBox) {
            // For a combo box the value is the item text, as getString reads it.
            ((JComboBox) c).setSelectedItem(val);
        } else {
            throw new XValidateException("No Convert-Method exist for " + c.getClass().toString());
        }
    }
}
