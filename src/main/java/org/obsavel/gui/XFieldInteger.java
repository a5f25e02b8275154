/*
 * Binds an int field of a data object to a Swing component. readFormValue turns the component's
 * state into an Integer with getInteger and stores it through Field.setInt, while setFormValue
 * reads the int and shows it with setInteger. A text field holds the number as text, a combo box
 * as its selected index, and a check box or radio button as 1 or 0. Both static helpers throw
 * XValidateException for any other component type.
 */
package org.obsavel.gui;

import java.awt.Component;
import java.lang.reflect.Field;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class XFieldInteger extends XField {

    public XFieldInteger(String prop_name) {
        this(prop_name, null, false);
    }

    public XFieldInteger(String prop_name, boolean is_mandatory) {
        super(prop_name, null, is_mandatory);
    }

    public XFieldInteger(String prop_name, Object object, boolean is_mandatory) {
        super(prop_name, object, is_mandatory);
    }

    @Override
    public void readFormValue(Component c) throws Exception {
        Object obj = getDataObject();
        Field fd = getDataField(obj);
        Integer val = getInteger(c, is_mandatory);
        // A null result comes only from an empty, non-mandatory text field; the data field then
        // keeps its previous value instead of being set to zero.
        if (val != null) {
            fd.setInt(obj, val.intValue());
        }
    }

    @Override
    public void setFormValue(Component c) throws Exception {
        Object obj = getDataObject();
        Field fd = getDataField(obj);
        setInteger(c, fd.getInt(obj));
    }

    //
    // Helper
    //
    protected static Integer getInteger(Component c, boolean is_mandatory) throws XValidateException, XMandatoryException, NumberFormatException {
        if (c instanceof JTextField) {
            // Trimming first means a field holding only spaces counts as empty.
            String s = ((JTextField) c).getText().trim();
            if (s.length() == 0) {
                if (is_mandatory) {
                    throw new XMandatoryException("Field is empty " + c.getClass().toString());
                }
                return null;
            }
            // Parses the trimmed text, so " 42 " gives 42, while "4.2" or "abc" throws
            // NumberFormatException out of readFormValue.
            return new Integer(s);
        } else
        if (c instanceof JComboBox) {
            if (is_mandatory) {
                if (((JComboBox) c).getSelectedIndex() == -1) {
                    throw new XMandatoryException("Field is empty " + c.getClass().toString());
                }
            }
            // With nothing selected and the field not mandatory, this returns -1 and writes it
            // into the data field.
            return new Integer(((JComboBox) c).getSelectedIndex());
        } else
        if (c instanceof JCheckBox) {
            if (((JCheckBox) c).isSelected()) {
                return new Integer(1);
            }
            return new Integer(0);
        } else
        if (c instanceof JRadioButton) {
            if (((JRadioButton) c).isSelected()) {
                return new Integer(1);
            }
            return new Integer(0);
        } else {
            throw new XValidateException("No Convert-Method exist for " + c.getClass().toString());
        }
    }

    protected static void setInteger(Component c, int val) throws XValidateException {
        if (c instanceof JTextField) {
            ((JTextField) c).setText(""+val);
        } else
        if (c instanceof JComboBox) {
            // A negative value, such as the -1 stored for no selection, leaves the current
            // selection unchanged.
            if (val > -1) {
                ((JComboBox) c).setSelectedIndex(val);
            }
        } else
        if (c instanceof JCheckBox) {
            // Only zero clears the box; any other value, such as 7 or -1, selects it.
            if (val == 0) {
                ((JCheckBox) c).setSelected(false);
            } else {
                ((JCheckBox) c).setSelected(true);
            }
        } else
        if (c instanceof JRadioButton) {
            if (val == 0) {
                ((JRadioButton) c).setSelected(false);
            } else {
                ((JRadioButton) c).setSelected(true);
            }
        } else {
            throw new XValidateException("No Convert-Method exist for " + c.getClass().toString());
        }
    }
}
