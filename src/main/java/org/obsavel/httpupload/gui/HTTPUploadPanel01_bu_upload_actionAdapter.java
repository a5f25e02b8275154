/*
 * Forwards upload-button clicks to HTTPUploadPanel01.bu_upload_actionPerformed; the event is
 * ignored, and the panel is kept in adaptee.
 */
package org.obsavel.httpupload.gui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class HTTPUploadPanel01_bu_upload_actionAdapter implements ActionListener {
	private HTTPUploadPanel01 adaptee;
	HTTPUploadPanel01_bu_upload_actionAdapter(HTTPUploadPanel01 adaptee) {
		this.adaptee = adaptee;
	}
	public void actionPerformed(ActionEvent e) {
		adaptee.bu_upload_actionPerformed();
	}
}
