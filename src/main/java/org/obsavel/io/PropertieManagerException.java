package org.obsavel.io;

/**
 * Exceptionclass for read/save data with the PropertieManager class
 */
public class PropertieManagerException extends Exception {

	/**
	 * Constructor
	 */
	public PropertieManagerException() {
		// Carries only a message; the original cause is flattened to text by its callers.
		super();
	}

	/**
	 * Constructor
	 */
	public PropertieManagerException(String mess) {
		super(mess);
	}

}
