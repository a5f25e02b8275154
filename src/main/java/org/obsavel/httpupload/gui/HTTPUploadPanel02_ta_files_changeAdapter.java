/*
 * Passes table row selection changes to HTTPUploadPanel02.ta_files_changeSelection, skipping
 * events while the selection is still adjusting, so each settled change is handled once.
 */
package org.obsavel.httpupload.gui;

import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

class HTTPUploadPanel02_ta_files_changeAdapter implements ListSelectionListener {
	private HTTPUploadPanel02 adaptee;
	HTTPUploadPanel02_ta_files_changeAdapter(HTTPUploadPanel02 adaptee) {
		this.adaptee = adaptee;
	}
	public void valueChanged(ListSelectionEvent e) {
		if(!e.getValueIsAdjusting()) adaptee.ta_files_changeSelection();
	}
}
