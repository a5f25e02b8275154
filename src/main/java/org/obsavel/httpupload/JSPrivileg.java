/*
 * Privileged action carrying the applet for subclasses; its own run just returns null.
 */
package org.obsavel.httpupload;

import java.security.PrivilegedAction;

public class JSPrivileg implements PrivilegedAction<Object> {

	HTTPUpload httpupload = null;

	public JSPrivileg(HTTPUpload httpupload) {
		this.httpupload = httpupload;
	}

	@Override
	public Object run() {
		return null;
	}
}
