/*
 * Checked exception for failed conversion or validation of form fields.
 */
package org.obsavel.gui;

public class XValidateException extends Exception {

    public XValidateException(String msg) {
        super(msg);
    }
}
