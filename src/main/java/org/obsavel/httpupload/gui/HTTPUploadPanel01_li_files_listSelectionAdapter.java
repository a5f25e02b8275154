/*
 * Passes file-list selection changes to HTTPUploadPanel01.li_files_valueChanged only once they
 * settle, so a drag across rows triggers one call.
 */
package org.obsavel.httpupload.gui;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class HTTPUploadPanel01_li_files_listSelectionAdapter implements ListSelectionListener {
	private HTTPUploadPanel01 adaptee;
	HTTPUploadPanel01_li_files_listSelectionAdapter(HTTPUploadPanel01 adaptee) {
		this.adaptee = adaptee;
	}
	public void valueChanged(ListSelectionEvent e) {
		if(!e.getValueIsAdjusting()) adaptee.li_files_valueChanged();
	}
}
