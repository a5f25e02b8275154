/*
 * Moves values between the direct child components of this JPanel and a data object, using
 * type_list to map each component's name to an XField. getValues and setValues both call
 * exchangeData, which resolves each child's name, looks up its XField, hands it the panel's object
 * and then reads or writes the value. A name comes from Component.getName or, failing that, from a
 * public field of the enclosing JFrame that holds the same component. clearValues resets children,
 * either all of them or only those listed in type_list.
 */
package org.obsavel.gui;

import java.awt.Color;
import java.awt.Component;
import java.lang.reflect.Field;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Transfer these Panel-Component to a Class
 * The Panel is a Supervisor of all Childs. 
*/
public class XPanel extends JPanel {

    /**
     * Starts empty, so an exchange moves no values until a list is set, though it still resolves
     * every child's name.
     */
    private XFieldList type_list = new XFieldList();
    private Object object = null;
    /**
     * Used only when reading fails, to mark the component that holds the bad input.
     */
    private Color error_color = Color.RED;

    private static final int GET = 1;
    private static final int SET = 2;

    // ------------------------------------------------------------------------

    public void setTypeList(XFieldList type_list) {
        this.type_list = type_list;
    }

    public XFieldList getTypeList() {
        return type_list;
    }

    public Object getObject() {
        return object;
    }

    public void setObject(Object object) {
        this.object = object;
    }

    public Color getErrorColor() {
        return error_color;
    }

    public void setErrorColor(Color error_color) {
        this.error_color = error_color;
    }

    // ------------------------------------------------------------------------

    public void clearValues(boolean only_define_components) {
        // getComponents returns direct children only, so components inside nested panels are
        // neither cleared nor exchanged.
        Component cl[] = getComponents();
        for (int i=0; i < cl.length; i++) {
            Component c = cl[i];
            boolean doit = true;
            if (only_define_components) {
                // While filtering, a child whose name cannot be resolved is skipped quietly rather
                // than aborting the reset.
                doit = false; 
                try {
                    String cn = getComponentName(c);
                    if (type_list.get(cn) != null) {
                        doit = true;
                    }
                } catch (XNotFoundException e) {}
            }
            if (doit) {
                // Combo boxes are reset to index 0; an empty combo box has nothing to reset.
                if (c instanceof JComboBox) {
                    if (((JComboBox) c).getItemCount() > 0) ((JComboBox) c).setSelectedIndex(0);
                } else if (c instanceof  JRadioButton) {
                    ((JRadioButton) c).setSelected(false);
                } else if (c instanceof  JCheckBox) {
                    ((JCheckBox) c).setSelected(false);
                } else if (c instanceof  JTextField) {
                    ((JTextField) c).setText("");
                } else if (c instanceof  JTextArea) {
                    ((JTextArea) c).setText("");
                }
            }                
        }
    }

    /**
     * Reads the component values into the data fields.
     **/
    public void getValues() throws XValidateException, XNotFoundException {
        exchangeData(GET);
    }

    /**
     * Writes the data field values into the components.
     **/
    public void setValues() throws XValidateException, XNotFoundException {
        exchangeData(SET);
    }

    private void exchangeData(int modus) throws XValidateException, XNotFoundException {
        Component cl[] = getComponents();

        // Compontens
        for (int i=0; i < cl.length; i++) {
            // The name is resolved for every child before the list lookup, so an unnamed child
            // that has no XField still raises XNotFoundException and stops the whole exchange.
            Component c = cl[i];

            // Componet Name
            String cn = getComponentName(c);

            // Component-Name=>Hashtable
            XField xf;
            if ((xf = type_list.get(cn)) != null) {
                try {
                    XField.setDefaultColor(c);
                    // The same panel object is handed to every field before its transfer, so
                    // setObject must come before getValues or setValues.
                    xf.setPanelObject(object);
                    switch (modus) {
                        case GET: xf.readFormValue(c); break;
                        case SET: xf.setFormValue(c); break;
                    }
                }                
                catch (XValidateException ex) {
                    // Validation errors, including XMandatoryException, are rethrown unchanged and
                    // do not get the error colour.
                    throw ex;
                }
                catch (XNotFoundException ex) {
                    throw ex;
                }
                catch (Exception ex) {
                    // Only reading marks the component with the error colour and fails, since a
                    // failed write points to the data rather than to user input.
                    if (modus == GET) XField.setErrorColor(c, error_color);
                    // On a write the failure is only printed, and the loop carries on with the
                    // next component.
                    System.out.println(modus+"> "+ex);
                    // Prefixes the component name, so a bad number in "age" is reported as "age:
                    // java.lang.NumberFormatException: ...".
                    if (modus == GET) throw new XValidateException(cn + ": " + ex);
                }
            }
        }
    } 

    // --------------------------------------------------------------
 
    private Component getParentFrame(Component c) {
        Component cf;
        // Climbs the parent chain recursively and returns null when no JFrame encloses the
        // component, for instance when the panel sits in a dialog or is not yet added.
        if ((cf = c.getParent()) != null) {
            if (cf instanceof JFrame) {
                return cf;
            } 
            return getParentFrame(cf);
        }
        return null;
    }

    private String getComponentName(Component c) throws XNotFoundException {
        // Componet Name
        if (c.getName() != null) {
            return c.getName();
        }
        // Frame Name
        Component cf = null;
        // Searches the frame enclosing this panel, not the component itself.
        if ((cf = getParentFrame(this)) != null) { 
            try {
                // getFields lists public fields only, including inherited ones, so a non-public
                // field holding the component is never found.
                Field[] arr = cf.getClass().getFields();
                for (int i = 0; i < arr.length; i++) {
                    // Compares by identity, so the first public field referring to this exact
                    // instance supplies the name.
                    if (c == arr[i].get(cf)) {
                        return arr[i].getName();
                    }
                }
            } catch (IllegalAccessException ex) { ex.printStackTrace(); }
        }
        // Nomemclatur Error
        throw new XNotFoundException(
            "The Component-Name was not found " + c.toString() +
            ", is Componet public?");
    }
    // ------------------------------------------------------------------------
}
