/*
 * Checked exception for mail failures; wrapping copies the cause's message and stack trace.
 */
package org.obsavel.mail;

public class SimpleMailException extends Exception {

    public SimpleMailException(String message) {
        super(message);
    }

    public SimpleMailException(Exception ex) {
        super(ex.getMessage());
        this.setStackTrace(ex.getStackTrace());
    }
}
