/*
 * Binds a java.util.Date or Calendar field to a JTextField through an optional SimpleDateFormat
 * held by each instance. readFormValue parses the trimmed text, applies the mandatory flag and
 * stores the result. setFormValue formats the field's date back into the text. Both leave fields
 * of any other type alone.
 */
package org.obsavel.gui;

import java.awt.Component;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JTextField;

public class XFieldDate extends XField {
  
  /**
   * Null when no usable pattern was given; parsing non-empty text then fails with
   * XValidateException.
   */
  DateFormat df = null;
    
  public XFieldDate(String prop_name) {
    this(prop_name, null, false);
  }
    
  public XFieldDate(String prop_name, String format) {
    this(prop_name, null, false);
    setFormat(format);
  }
    
  public XFieldDate(String prop_name, boolean is_mandatory) {
    super(prop_name, null, is_mandatory);
  }
    
  public XFieldDate(String prop_name, String format, boolean is_mandatory) {
    super(prop_name, null, is_mandatory);
    setFormat(format);
  }

  public XFieldDate(String prop_name, Object object, boolean is_mandatory) {
    super(prop_name, object, is_mandatory);
  }

  public XFieldDate(String prop_name, String format, Object object, boolean is_mandatory) {
    super(prop_name, object, is_mandatory);
    setFormat(format);
  }
  
  public DateFormat getFormatter() {
    return df;
  }
  
  public String getFormat() {
    return ((SimpleDateFormat)df).toPattern();
  }

  /**
   * Trims the pattern; null, empty, or NULL in any letter case clears the formatter, e.g. " null "
   * gives df = null.
   */
  public void setFormat(String format) {
    if (format != null)
      format = format.trim();
    if (format != null && format.length() > 0 && 
        !format.equalsIgnoreCase("NULL"))
      df = new SimpleDateFormat(format);
    else
      df = null;
  }
  
  /* (non-Javadoc)
   * @see org.obsavel.gui.XField#readFormValue(java.awt.Component)
   */
  public void readFormValue(Component c) throws Exception {
        
    Object obj = getDataObject();
    Field fd = getDataField(obj);
    Date date = getDate(c, df, is_mandatory);
    if (fd.getType() == Calendar.class) {
      // Changes the existing Calendar in place, so the field must already hold one; an empty
      // optional field leaves it as it is, like XFieldInteger.
      Calendar cal = (Calendar)fd.get(obj);
      if (date != null) cal.setTime(date);
    }
    else if (fd.getType() == java.util.Date.class) {
      // For a Date field the result is stored even when null, so an empty optional field clears
      // it.
      fd.set(obj, date);
    }
  }

  /* (non-Javadoc)
   * @see org.obsavel.gui.XField#setFormValue(java.awt.Component)
   */
  public void setFormValue(Component c) throws Exception {
        
    Object obj = getDataObject();
    Field fd = getDataField(obj);
    if (fd.getType() == Calendar.class) {
      // The Calendar field must be non-null here, since getTime is called on it.
      Calendar cal = (Calendar)fd.get(obj);
      XFieldDate.setDate(c, cal.getTime(), df);
    }
    else if (fd.getType() == java.util.Date.class) {
      XFieldDate.setDate(c, (Date)fd.get(obj), df);
    }
  }
    
  protected static Date getDate(Component c, DateFormat df, boolean is_mandatory) 
          throws XValidateException, XMandatoryException, ParseException {
    
    if (c instanceof JTextField){
      String s = ((JTextField)c).getText().trim();
      // Blank text is checked before the formatter, so a missing formatter only matters once
      // something has been typed.
      if (s.length() == 0) {
        if (is_mandatory)
          throw new XMandatoryException("Field is empty " + c.getClass().toString());
        else
          return null;
      }
      else if (df == null) {
        throw new XValidateException("No Formatter defined " + c.getClass().toString());
      }
      else {
        // Parsing uses the formatter's time zone, which is the JVM default, because setFormat
        // never sets one.
        return df.parse(s);
      }
    }
    else {
      throw new XValidateException("No Convert-Method exist for " + c.getClass().toString());
    }
  }
    
  protected static void setDate(Component c, Date val, DateFormat df) throws XValidateException, ParseException {
        
    if (c instanceof JTextField) {
      // Needs a formatter, unlike getDate, which checks for a missing one; no date shows empty.
      String str = val == null ? "" : df.format(val);
      ((JTextField)c).setText(str);
    }
    else {
      throw new XValidateException("No Convert-Method exist for " + c.getClass().toString());
    }
  }
}
