/*
 * Binds a double field to a component. A JTextField holds the number as text, a JComboBox holds it
 * as the selected index, and a JCheckBox or JRadioButton holds it as 1 or 0. readFormValue skips
 * storing when an optional field is empty, while setFormValue writes the field's value to the
 * component.
 */
package org.obsavel.gui;

import java.awt.Component;
import java.lang.reflect.Field;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

public class XFieldDouble extends XField {
  
  public XFieldDouble(String prop_name) {
    this(prop_name, null, false);
  }
    
  public XFieldDouble(String prop_name, boolean mandatory) {
    super(prop_name, null, mandatory);
  }

  public XFieldDouble(String prop_name, Object object, boolean mandatory) {
    super(prop_name, object, mandatory);
  }
  
  /* (non-Javadoc)
   * @see org.obsavel.gui.XField#readFormValue(java.awt.Component)
   */
  public void readFormValue(Component c) throws Exception {
     
    Object obj = getDataObject();
    Field fd = getDataField(obj);
    // A null from an empty optional text field leaves the field's old value in place.
    Double val = getDouble(c, is_mandatory);
    // Field.setDouble expects a field it can widen a double into, in practice a primitive double.
    if (val != null)
      fd.setDouble(obj, val.doubleValue());
  }

  /* (non-Javadoc)
   * @see org.obsavel.gui.XField#setFormValue(java.awt.Component)
   */
  public void setFormValue(Component c) throws Exception {
        
    Object obj = getDataObject();
    Field fd = getDataField(obj);
    XFieldDouble.setDouble(c, fd.getDouble(obj));
  }
    
  protected static Double getDouble(Component c, boolean mandatory) 
          throws XValidateException, XMandatoryException, NumberFormatException {
    
    if (c instanceof JTextField){
      // Commas become dots before parsing, so 3,5 reads as 3.5.
      String s = ((JTextField)c).getText().trim().replace(',','.');
      if (s.length() == 0) {
        if (mandatory)
          throw new XMandatoryException("Field is empty " + c.getClass().toString());
        else
          return null;
      }
      else {
        // Non-numeric text throws NumberFormatException, which getDoubleValue turns into the error
        // color and a null result.
        return new Double(s);
      }
    }
    else if (c instanceof JComboBox) {
      // Without the mandatory flag, a combo box with no selection yields -1.0, and readFormValue
      // stores that.
      if (mandatory && ((JComboBox)c).getSelectedIndex() == -1) {
        throw new XMandatoryException("Field is empty " + c.getClass().toString());
      }
      else {
        return new Double(((JComboBox)c).getSelectedIndex());
      }
    }
    else if (c instanceof JCheckBox) {
      if (((JCheckBox)c).isSelected())
        return new Double(1);
      else
        return new Double(0);
    }
    else if (c instanceof JRadioButton) {
      if (((JRadioButton)c).isSelected())
        return new Double(1);
      else
        return new Double(0);
    }
    else {
      throw new XValidateException("No Convert-Method exist for " + c.getClass().toString());
    }
  }
  
  protected static void setDouble(Component c, double val) throws XValidateException {
    
    if (c instanceof JTextField){
      ((JTextField)c).setText(val + "");
    }
    else if (c instanceof JComboBox) {
      // The value is truncated to an index, so 2.7 selects index 2; negative values leave the
      // selection unchanged.
      if ((int)val > -1) ((JComboBox)c).setSelectedIndex((int)val);
    }
    else if (c instanceof JCheckBox) {
      // Any nonzero value, negative values included, selects the box.
      if (val == 0)
        ((JCheckBox)c).setSelected(false);
      else
        ((JCheckBox)c).setSelected(true);
    }
    else if (c instanceof JRadioButton) {
      if (val == 0)
        ((JRadioButton)c).setSelected(false);
      else
        ((JRadioButton)c).setSelected(true);
    }
    else {
      throw new XValidateException("No Convert-Method exist for " + c.getClass().toString());
    }
  }
}
