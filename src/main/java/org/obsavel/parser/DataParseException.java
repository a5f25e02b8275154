/*
 * Checked exception for data-parse failures; wrapping uses the cause's toString as message.
 */
package org.obsavel.parser;

public class DataParseException extends Exception {

    public DataParseException(String message) {
        super(message);
    }

    public DataParseException(Exception ex) {
        super(""+ex);
    }
}
