/*
 * Binds a primitive boolean field to the selected state of a JCheckBox or JRadioButton; any other
 * component raises XValidateException.
 */
package org.obsavel.gui;

import java.awt.Component;
import java.lang.reflect.Field;

import javax.swing.JCheckBox;
import javax.swing.JRadioButton;

public class XFieldBoolean extends XField {
    
  public XFieldBoolean(String prop_name) {
    this(prop_name, null, false);
  }
    
  public XFieldBoolean(String prop_name, boolean is_mandatory) {
    super(prop_name, null, is_mandatory);
  }

  public XFieldBoolean(String prop_name, Object object, boolean is_mandatory) {
    super(prop_name, object, is_mandatory);
  }
  
  /* (non-Javadoc)
   * @see org.obsavel.gui.XField#readFormValue(java.awt.Component)
   */
  public void readFormValue(Component c) throws Exception {
        
    Object obj = getDataObject();
    Field fd = getDataField(obj);
    // Field.setBoolean needs the field to be a primitive boolean; a Boolean wrapper field fails
    // with IllegalArgumentException.
    fd.setBoolean(obj, XFieldBoolean.getBoolean(c));
  }

  /* (non-Javadoc)
   * @see org.obsavel.gui.XField#setFormValue(java.awt.Component)
   */
  public void setFormValue(Component c) throws Exception {
        
    Object obj = getDataObject();
    Field fd = getDataField(obj);
    // Field.getBoolean likewise needs a primitive boolean field.
    XFieldBoolean.setBoolean(c, fd.getBoolean(obj));
  }
  
  /**
   * is_mandatory plays no part here: an unselected box simply reads as false.
   */
  protected static boolean getBoolean(Component c) throws XValidateException {
    
    if (c instanceof JCheckBox) {
      return ((JCheckBox)c).isSelected();
    }
    else if (c instanceof JRadioButton) {
      return ((JRadioButton)c).isSelected();
    }
    else {
      throw new XValidateException("No Convert-Method exist for " + c.getClass().toString());
    }
  }
    
  protected static void setBoolean(Component c, boolean val) throws XValidateException {
    
    if (c instanceof JCheckBox) {
      ((JCheckBox)c).setSelected(val);
    }
    else if (c instanceof JRadioButton) {
      ((JRadioButton)c).setSelected(val);
    }
    else {
      throw new XValidateException("No Convert-Method exist for " + c.getClass().toString());
    }
  }
}
