/*
 * Swing panel for choosing files and running an upload. A file list sits on the left with a
 * progress bar, status text and path field below it, and a column of add, remove, upload and
 * cancel buttons with a picture preview sits on the right. Button clicks and list selection
 * changes arrive through separate adapter classes, which call the public handler methods. Every
 * handler shares model_files, and the buttons read its size and the list selection to decide
 * whether they are enabled. The transfer is started and stopped through ul, and addStatus,
 * setStatus and the progress setters are public so callers can report on it.
 */
package org.obsavel.httpupload.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;

import javax.swing.BorderFactory;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import org.obsavel.httpupload.FileListModel;
import org.obsavel.httpupload.Global;
import org.obsavel.httpupload.HTTPUpload;
import org.obsavel.httpupload.UploadFile;

public class HTTPUploadPanel01 extends HTTPUploadPanel {
	private static final long serialVersionUID = -2821052230094331583L;
	private JButton bu_delete = new JButton();
	private JScrollPane sc_list = new JScrollPane();
	/**
	 * Holds the files chosen for upload; li_files shows it, and every enable rule and handler
	 * reads its size.
	 */
	private FileListModel model_files = new FileListModel();
	private JList li_files = new JList(model_files);
	private JButton bu_upload = new JButton();
	private JButton bu_add = new JButton();
	private SinglePreviewPanel pa_preview = new SinglePreviewPanel();
	private JPanel pa_control = new JPanel();
	private JScrollPane sp_status = new JScrollPane();
	private JTextArea ta_status = new JTextArea();
	private JButton bu_cancel = new JButton();
	private JLabel la_www = new JLabel();
	private JProgressBar pb_upload = new JProgressBar();
	private JTextField tf_path = new JTextField();
	
	/**
	 * The steps run in a fixed order: initGUI creates and places the components, initCustomizing
	 * and initIcons then dress them, and setButtonActive(true) puts the buttons in the idle state.
	 */
	public HTTPUploadPanel01(HTTPUpload ul) throws Exception {
		super(ul);
		initGUI();
		initCustomizing();
		initIcons();
		setButtonActive(true);
	}
	
	private void initGUI() throws Exception {
		this.setLayout(new GridBagLayout());
		pa_control.setLayout(new GridBagLayout());
		pa_control.setMinimumSize(new Dimension(100, 150));
		// Button labels start empty; initCustomizing fills them from Global afterwards.
		bu_delete.setText("");
		bu_delete.setMargin(new Insets(2, 2, 2, 2));
		bu_delete.addActionListener(new HTTPUploadPanel01_bu_delete_actionAdapter(this));
		bu_upload.setText("");
		bu_upload.setMargin(new Insets(2, 2, 2, 2));
		bu_upload.addActionListener(new HTTPUploadPanel01_bu_upload_actionAdapter(this));
		bu_add.setText("");
		bu_add.setMargin(new Insets(2, 2, 2, 2));
		bu_add.addActionListener(new HTTPUploadPanel01_bu_add_actionAdapter(this));
		bu_cancel.setText("");
		bu_cancel.setMargin(new Insets(2, 2, 2, 2));
		bu_cancel.addActionListener(new HTTPUploadPanel01_bu_cancel_actionAdapter(this));
		pa_preview.setEnabled(false);
		pa_preview.setBorder(BorderFactory.createEtchedBorder());
		pa_preview.setMinimumSize(new Dimension(100, 100));
		pa_preview.setToolTipText("Preview");
		pa_preview.setLayout(new BorderLayout());
		tf_path.setEditable(false);
		tf_path.setBorder(null);
		tf_path.setFont(new Font("Dialog", Font.PLAIN, 11));
		ta_status.setText("");
		ta_status.setLineWrap(false);
		ta_status.setWrapStyleWord(false);
		ta_status.setFont(new Font("Dialog", Font.PLAIN, 11));
		ta_status.setEditable(false);
		sp_status.setMinimumSize(new Dimension(20, 20));
		// Several rows may be selected at once, so removal works on a set of indices.
		li_files.setSelectionMode(DefaultListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		li_files.addListSelectionListener(new HTTPUploadPanel01_li_files_listSelectionAdapter(this));
		la_www.setFont(new Font("Arial", Font.PLAIN, 11));
		la_www.setText("www.uploadtool.example");
		// Only the minimum is fixed here; the maximum comes later from setProgressMaximum.
		pb_upload.setMinimum(0);

		sc_list.getViewport().add(li_files);
		// Control column: add, delete, upload and cancel are stacked in rows 0 to 3, and the
		// preview in row 4 is the only cell with weight, so it takes all spare height.
		pa_control.add(bu_add, new GridBagConstraints(0, 0, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 10, 5, 15), 0, 0));
		pa_control.add(bu_delete, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 10, 5, 15), 0, 0));
		pa_control.add(bu_upload, new GridBagConstraints(0, 2, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 10, 5, 15), 0, 0));
		pa_control.add(bu_cancel, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(5, 10, 5, 15), 0, 0));
		pa_control.add(pa_preview, new GridBagConstraints(0, 4, 1, 1, 0.5, 0.5, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(5, 10, 5, 15), 0, 0));
		la_www.setHorizontalTextPosition(SwingConstants.CENTER);
		la_www.setLayout(new BorderLayout());
		la_www.setHorizontalAlignment(SwingConstants.CENTER);
		sp_status.getViewport().add(ta_status);

		// Outer grid: column 0 holds the status area (row 2), list (row 0), progress bar (row 1)
		// and path field (row 3); column 1 holds the control panel across rows 0 to 2 and the
		// label in row 3.
		add(sp_status, new GridBagConstraints(0, 2, 1, 1, 0.5, 0.5, GridBagConstraints.CENTER, GridBagConstraints.BOTH,  new Insets(5, 15, 5, 5), 0, 0));
		add(sc_list, new GridBagConstraints(0, 0, 1, 1, 0.5, 0.5, GridBagConstraints.CENTER, GridBagConstraints.BOTH,  new Insets(15, 15, 5, 5), 0, 0));
		add(pa_control, new GridBagConstraints(1, 0, 1, 3, 0.5, 0.5, GridBagConstraints.CENTER, GridBagConstraints.BOTH,  new Insets(15, 5, 0, 15), 0, 0));
		add(pb_upload, new GridBagConstraints(0, 1, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,  new Insets(5, 15, 5, 5), 0, 0));
		add(tf_path, new GridBagConstraints(0, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,  new Insets(0, 15, 15, 5), 0, 0));
		add(la_www, new GridBagConstraints(1, 3, 1, 1, 0.0, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL,  new Insets(0, 15, 15, 5), 0, 0));
		
	}

	/**
	 * The loops recolour only direct children of this panel and of pa_control. The list and status
	 * area sit inside scroll-pane viewports, so they are set separately afterwards and take
	 * StatusColor as their background.
	 */
	public void initCustomizing() {
		bu_delete.setText(Global.labelRemoveButton);
		bu_add.setText(Global.labelAddButton);
		bu_upload.setText(Global.labelUploadButton);
		bu_cancel.setText(Global.labelCancelButton);
		ul.setBackground(Global.BackgroundColor);
		this.setBackground(Global.BackgroundColor);
		Component[] co = this.getComponents();
		for(int i = 0; i < co.length; i++) {
			co[i].setForeground(Global.TextColor);
			co[i].setBackground(Global.BackgroundColor);
		}
		co = pa_control.getComponents();
		for(int i = 0; i < co.length; i++) {
			co[i].setForeground(Global.TextColor);
			co[i].setBackground(Global.BackgroundColor);
		}
		ta_status.setForeground(Global.TextColor);
		ta_status.setBackground(Global.StatusColor);
		li_files.setForeground(Global.TextColor);
		li_files.setBackground(Global.StatusColor);
	}

	private void initIcons() {
		bu_add.setIcon(loadIcon("icon/add.gif"));
		bu_delete.setIcon(loadIcon("icon/del.gif"));
		bu_upload.setIcon(loadIcon("icon/upload.gif"));
		bu_cancel.setIcon(loadIcon("icon/cancel.gif"));
	}
	
	
	/**
	 * Shows the file at the given list index in the preview and puts its path in the text field.
	 * An empty path changes nothing. Any exception from the model or the preview is swallowed, so
	 * a bad entry leaves the previous display in place.
	 */
	private void showPicture(int idx) {
		try {
			String fn = model_files.getAbsolutePath(idx);
			if(fn.length() > 0) {
				pa_preview.setPictureName(fn);
				tf_path.setText(fn);
			}
		} catch(Exception e) {}
	}

	public void updatePreview() {
		// Paints the preview at once through update rather than waiting for a queued repaint.
		pa_preview.update(pa_preview.getGraphics());
	}
	
	
	public void addStatus(String s) {
		ta_status.append(s + "\n");
		// scroll the status area to its end
		int max = sp_status.getVerticalScrollBar().getMaximum()-10;
		// The value is set to the same number as the new maximum, which pushes the thumb as far
		// down as it will go so the last appended line is in view.
		sp_status.getVerticalScrollBar().setMaximum(max);
		sp_status.getVerticalScrollBar().setValue(max);
	}
	
	/**
	 * Replaces all status text with the single line s, then scrolls the same way addStatus does.
	 */
	public void setStatus(String s) {
		ta_status.setText(s + "\n");
		int max = sp_status.getVerticalScrollBar().getMaximum()-10;
		sp_status.getVerticalScrollBar().setMaximum(max);
		sp_status.getVerticalScrollBar().setValue(max);
	}
	
	public void setProgressMaximum(int value) {
		pb_upload.setMaximum(value);
	}

	/**
	 * Returns whatever FileListModel.getFileList gives; the cast relies on li_files still using a
	 * FileListModel.
	 */
	public ArrayList<UploadFile> getFileList() {
		return ((FileListModel)li_files.getModel()).getFileList();
	}
	
	public void setProgressValue(int value) {
		pb_upload.setValue(value);
	}
	
	/**
	 * Clears the status text and paints the emptied area before the transfer is started; with an
	 * empty list nothing is started.
	 */
	public void bu_upload_actionPerformed() {
		ta_status.setText("");
		ta_status.update(ta_status.getGraphics());
		if(model_files.getSize() > 0) ul.startTransfer();
	}

	public void bu_cancel_actionPerformed() {
		ul.stopTransfer();
	}
	
	/**
	 * Adds the files from getSelectedFiles and skips null entries. When Global.limitedFiles is
	 * set, a file is added only while the list holds fewer than Global.maxFiles. The first file
	 * over that limit replaces the status with the warning and stops the loop. Example: maxFiles
	 * 5, a list of 4 and three files chosen: the first is added, the second triggers the warning
	 * and the third is never looked at. A null result leaves everything untouched.
	 */
	public void bu_add_actionPerformed() {
		ArrayList<UploadFile> files = getSelectedFiles();
		if(files != null) {
			for(UploadFile ufile : files) {
				if(!Global.limitedFiles || model_files.getSize() < Global.maxFiles) {
					if(ufile != null) model_files.addElement(ufile);
				}
				else if(Global.limitedFiles){
					setStatus(Global.maxFilesWarning);
					break;
				}
			}
			// Passing true lets the list size and selection alone decide the upload and delete
			// buttons.
			refreshUploadButton(true);
			refreshDeleteButton(true);
		}
		
	}

	/**
	 * Removes all selected rows, then selects the index that removeElements returns so the
	 * selection handler can update the path and preview. Exceptions from removal or selection are
	 * swallowed. Both buttons are refreshed even when the list was already empty.
	 */
	public void bu_delete_actionPerformed() {
		int min_idx = 0;
		int[] rem_idx = li_files.getSelectedIndices();
		if(model_files.getSize() > 0) {
			try {
				min_idx = model_files.removeElements(rem_idx);
				li_files.setSelectedIndex(min_idx);
			} catch(Exception e) {}
		}
		refreshUploadButton(true);
		refreshDeleteButton(true);
	}



	/**
	 * Runs once per settled selection change. Delete is enabled only while Global.running is
	 * false. The bounds check keeps showPicture away from -1 and from indices the model no longer
	 * has, for example right after a removal.
	 */
	public void li_files_valueChanged() {
		refreshDeleteButton(!Global.running);
		int idx = li_files.getSelectedIndex();
		if( idx >-1 && idx < model_files.getSize()) {
		  showPicture(li_files.getSelectedIndex());
		}
	}

	public void refreshList() {
		((FileListModel)li_files.getModel()).refreshList();
	}

	/**
	 * true gives the idle state: add on, cancel off, and upload and delete decided by the list.
	 * false gives the transferring state, where only cancel is on.
	 */
	public void setButtonActive(boolean status) {
		bu_add.setEnabled(status);
		bu_cancel.setEnabled(!status);
		refreshUploadButton(status);
		refreshDeleteButton(status);
	}

	public void refreshUploadButton(boolean status) {
		// Example: an empty list keeps upload disabled even when status is true.
		bu_upload.setEnabled(status && model_files.getSize() > 0);
	}
	
	public void refreshDeleteButton(boolean status) {
		// getSelectedIndex is -1 with no selection, so delete needs status, a selected row and a
		// non-empty list.
		int idx = li_files.getSelectedIndex();
		bu_delete.setEnabled(status && idx > -1 && model_files.getSize() > 0);
	}
	

}
