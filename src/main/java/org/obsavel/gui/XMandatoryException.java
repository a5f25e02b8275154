/*
 * Marks an empty mandatory field; catching XValidateException also catches it.
 */
package org.obsavel.gui;

public class XMandatoryException extends XValidateException {

    public XMandatoryException(String msg) {
        super(msg);
    }
}
