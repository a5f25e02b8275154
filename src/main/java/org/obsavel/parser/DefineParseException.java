/*
 * Checked exception for errors in definition text; wrapping uses the cause's toString as message.
 */
package org.obsavel.parser;

public class DefineParseException extends Exception {

    public DefineParseException(String message) {
        super(message);
    }

    public DefineParseException(Exception ex) {
        super(""+ex);
    }
}
