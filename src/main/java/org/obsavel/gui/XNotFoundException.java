/*
 * Thrown when a panel component's name cannot be resolved.
 */
package org.obsavel.gui;

public class XNotFoundException extends Exception {
    
    public XNotFoundException(String msg) {
        super(msg);
    }
}
