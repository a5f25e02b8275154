/*
 * Abstract base that binds one public field, named by prop_name, of a data object to a Swing
 * component. Subclasses implement readFormValue to copy the component's value into the field, and
 * setFormValue to copy the field into the component. Both find the object through getDataObject
 * and the field through reflection in getDataField. The static get helpers reset the component's
 * background and convert its value through the matching subclass; on other errors they paint the
 * component red and return null. The set helpers write a value straight into the component.
 */
package org.obsavel.gui;

import java.awt.Color;
import java.awt.Component;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.UIManager;

public abstract class XField {
  
  public static final String DATE = "DATE";
  public static final String INTEGER = "INTEGER";
  public static final String DOUBLE = "DOUBLE";
  public static final String STRING = "STRING";
  public static final String BOOLEAN = "BOOLEAN";
  public static final String TRUE = "TRUE";
  public static final String FALSE = "FALSE";
    
  protected String prop_name = "";
  /**
   * A data object given directly; getDataObject prefers it over pan_object.
   */
  protected Object object = null;
  /**
   * Fallback data object, used only when object is null.
   */
  protected Object pan_object = null;
  protected boolean is_mandatory = false;
    
  public XField(String prop_name) {
    this(prop_name, null, false);
  }
    
  public XField(String prop_name, boolean is_mandatory) {
    this(prop_name, null, is_mandatory);
  }

  public XField(String prop_name, Object object, boolean is_mandatory) {
    this.prop_name = prop_name;
    this.object = object;
    this.is_mandatory = is_mandatory;
  }
  
  public String getPropertieName() {
    return prop_name;
  }
  
  public void setPropertieName(String prop_name) {
    this.prop_name = prop_name;
  }
  
  public boolean isMandatory() {
    return is_mandatory;
  }
  
  public void setIsMandatory(boolean is_mandatory) {
    this.is_mandatory = is_mandatory;
  }
  
  public Object getObject() {
    return object;
  }
  
  public void setObject(Object object) {
    this.object = object;
  }
  
  public Object getPanelObject() {
    return pan_object;
  }
  
  public void setPanelObject(Object pan_object) {
    this.pan_object = pan_object;
  }
  
  public abstract void readFormValue(Component c) throws Exception;

  public abstract void setFormValue(Component c) throws Exception;

  /**
   * An XValidateException, such as an unsupported component, is passed on. Any other exception
   * turns the component red and yields null, so null means the value is either empty or invalid.
   */
  public static String getStringValue(Component c, boolean is_mandatory) throws XValidateException {
    try {
      setDefaultColor(c);
      return XFieldString.getString(c, is_mandatory);
    }
    catch (XValidateException ex) {
      throw ex;
    }
    catch (Exception ex) {
      setErrorColor(c, Color.RED);
    }
    return null;
  }
    
  public static void setStringValue(Component c, String val) throws XValidateException {
    XFieldString.setString(c, val);
  }
  
  public static Date getDateValue(Component c, String format, boolean is_mandatory) throws XValidateException {
    try {
      setDefaultColor(c);
      DateFormat df = null;
      // A null format leaves df null, which XFieldDate.getDate reports with an XValidateException
      // for a non-empty text field.
      if (format != null) df = new SimpleDateFormat(format);
      return XFieldDate.getDate(c, df, is_mandatory);
    }
    catch (XValidateException ex) {
      throw ex;
    }
    catch (Exception ex) {
      setErrorColor(c, Color.RED);
    }
    return null;
  }
    
  /**
   * Not wrapped: a formatting or conversion error goes straight to the caller, and the color is
   * left unchanged.
   */
  public static void setDateValue(Component c, Date val, String format) throws XValidateException, ParseException {
    DateFormat df = null;
    if (format != null) df = new SimpleDateFormat(format);
    XFieldDate.setDate(c, val, df);
  }
  
  public static Integer getIntValue(Component c, boolean is_mandatory) throws XValidateException {
    try {
      setDefaultColor(c);
      return XFieldInteger.getInteger(c, is_mandatory);
    }
    catch (XValidateException ex) {
      throw ex;
    }
    catch (Exception ex) {
      setErrorColor(c, Color.RED);
    }
    return null;
  }
    
  public static void setIntValue(Component c, int val) throws XValidateException {
    XFieldInteger.setInteger(c, val);
  }
  
  public static Double getDoubleValue(Component c, boolean is_mandatory) throws XValidateException {
    try {
      setDefaultColor(c);
      return XFieldDouble.getDouble(c, is_mandatory);
    }
    catch (XValidateException ex) {
      throw ex;
    }
    catch (Exception ex) {
      setErrorColor(c, Color.RED);
    }
    return null;
  }
    
  public static void setDoubleValue(Component c, double val) throws XValidateException {
    XFieldDouble.setDouble(c, val);
  }
  
  /**
   * getBoolean can only throw XValidateException, so there is no error-color or null path here.
   */
  public static boolean getBoolValue(Component c) throws XValidateException {
    try {
      setDefaultColor(c);
      return XFieldBoolean.getBoolean(c);
    }
    catch (XValidateException ex) {
      throw ex;
    }
  }
    
  public static void setBoolValue(Component c, boolean val) throws XValidateException {
    XFieldBoolean.setBoolean(c, val);
  }
    
  protected Object getDataObject() throws XNotFoundException {
    
    // Throws only when neither object nor pan_object is set.
    if (this.object == null && this.pan_object == null)
      throw new XNotFoundException("No Data-Object for " + this.prop_name + " was set");
    if (this.object != null)
      return this.object;
    else
      return this.pan_object;
  }

  protected Field getDataField(Object obj) throws XNotFoundException {
    
    // getField finds only public fields, inherited ones included, so a private field of that name
    // is reported as missing.
    Class cl = obj.getClass();
    try {
      return cl.getField(this.prop_name);
    } 
    catch (NoSuchFieldException ex) {
      throw new XNotFoundException("No Data-Field " + this.prop_name + 
              " exist in " + cl.getName());
    }
  }
    
  protected static void setDefaultColor(Component c) {
    // Derives the UIManager key from the class name: javax.swing.JTextField loses its 13-character
    // prefix javax.swing.J and becomes TextField.background. Other classes keep their full name.
    // An unknown key makes UIManager return null, and a null background lets the component take
    // its parent's.
    String cmp_name = c.getClass().getName();
    if (cmp_name.startsWith("javax.swing.J"))
      cmp_name = cmp_name.substring(13);
    c.setBackground(UIManager.getColor(cmp_name + ".background"));
  }
    
  protected static void setErrorColor(Component c, Color col) {
    c.setBackground(col);
  }
}
