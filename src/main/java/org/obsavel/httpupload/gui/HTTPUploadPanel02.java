/*
 * Table-based upload panel: a row of add, remove, upload and cancel buttons sits above a file
 * table, with a path field, status area and progress bar stacked below. Clicks go through
 * anonymous listeners to private handlers, and table selection reaches ta_files_changeSelection
 * through a separate adapter class. model_files is the table's model and is shared by all
 * handlers, and button enabling reads its size and the selected row. The transfer is started and
 * stopped through ul, and there is no preview.
 */
package org.obsavel.httpupload.gui;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;

import org.obsavel.httpupload.FileTableModel;
import org.obsavel.httpupload.Global;
import org.obsavel.httpupload.HTTPUpload;
import org.obsavel.httpupload.Ml;
import org.obsavel.httpupload.UploadFile;

public class HTTPUploadPanel02 extends HTTPUploadPanel {
	private static final long serialVersionUID = 3183197716971186924L;
	private JPanel pa_control;
	private JButton bu_delete;
	private JProgressBar pb_upload;
	private JButton bu_cancel;
	private JTextField tf_path;
	private JTextArea ta_status;
	private JScrollPane sp_status;
	private JTable ta_files;
	private JScrollPane sp_files;
	private JButton bu_upload;
	private JButton bu_add;
	/**
	 * Attached to ta_files near the end of initGUI. The handlers use this field directly, while
	 * getFileList and refreshList reach it through the table.
	 */
	private FileTableModel model_files = new FileTableModel();
	
	/**
	 * Builds the components, then labels and colours them, adds icons, and finally enters the idle
	 * button state.
	 */
	public HTTPUploadPanel02(HTTPUpload ul) throws Exception {
		super(ul);
		initGUI();
		initCustomizing();
		initIcons();
		setButtonActive(true);
	}

	public ArrayList<UploadFile> getFileList() {
		return ((FileTableModel)ta_files.getModel()).getFileList();
	}
	
	public void setProgressMaximum(int value) {
		pb_upload.setMaximum(value);
	}

	public void setProgressValue(int value) {
		pb_upload.setValue(value);
	}

	public void addStatus(String s) {
		ta_status.append(s + "\n");
		// scroll the status area to its end
		int max = sp_status.getVerticalScrollBar().getMaximum()-10;
		sp_status.getVerticalScrollBar().setMaximum(max);
		sp_status.getVerticalScrollBar().setValue(max);
	}
	
	public void setStatus(String s) {
		ta_status.setText(s + "\n");
		int max = sp_status.getVerticalScrollBar().getMaximum()-10;
		sp_status.getVerticalScrollBar().setMaximum(max);
		sp_status.getVerticalScrollBar().setValue(max);
	}

	public void updatePreview() {
		// Leerimplementation, da keine Preview vorhanden ist. 
	}
	
	/**
	 * Adds five children top to bottom in BoxLayout order: the control panel, the table scroll
	 * pane, the path field, the status scroll pane and the progress bar. Any exception is printed
	 * rather than thrown.
	 */
	private void initGUI() {
		try {
			BoxLayout thisLayout = new BoxLayout(this, BoxLayout.Y_AXIS);
			this.setLayout(thisLayout);
			pa_control = new JPanel();
			// With the row count fixed at one, GridLayout ignores the column count and derives it
			// from the number of children, so the four buttons sit side by side in equal cells.
			GridLayout pa_controlLayout = new GridLayout(1, 1);
			pa_controlLayout.setColumns(1);
			pa_controlLayout.setHgap(5);
			pa_controlLayout.setVgap(5);
			pa_control.setLayout(pa_controlLayout);
			add(pa_control);
			bu_add = new JButton();
			bu_add.setMargin(new Insets(2, 2, 2, 2));
			pa_control.add(bu_add);
			bu_add.setText("");
			bu_add.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					bu_addActionPerformed(evt);
				}
			});
			bu_delete = new JButton();
			bu_delete.setMargin(new Insets(2, 2, 2, 2));
			pa_control.add(bu_delete);
			bu_delete.setText("");
			bu_delete.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					bu_deleteActionPerformed(evt);
				}
			});
			bu_upload = new JButton();
			bu_upload.setMargin(new Insets(2, 2, 2, 2));
			pa_control.add(bu_upload);
			bu_upload.setText("");
			bu_upload.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					bu_uploadActionPerformed(evt);
				}
			});
			bu_cancel = new JButton();
			bu_cancel.setMargin(new Insets(2, 2, 2, 2));
			pa_control.add(bu_cancel);
			bu_cancel.setText("");
			bu_cancel.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					bu_cancelActionPerformed(evt);
				}
			});
			sp_files = new JScrollPane();
			add(sp_files);
			ta_files = new JTable();
			ta_files.setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
			sp_files.setViewportView(ta_files);
			tf_path = new JTextField();
			add(tf_path);
			tf_path.setEditable(false);
	        tf_path.setFont(new java.awt.Font("Dialog",java.awt.Font.PLAIN,11));
			sp_status = new JScrollPane();
			add(sp_status);
			// Preferred size of 450 by 90 for the status area, which BoxLayout uses when sharing
			// out the vertical space.
			sp_status.setPreferredSize(new java.awt.Dimension(450, 90));
			ta_status = new JTextArea();
			ta_status.setText("");
			ta_status.setLineWrap(false);
			ta_status.setWrapStyleWord(false);
	        ta_status.setFont(new java.awt.Font("Dialog",java.awt.Font.PLAIN,11));
			ta_status.setEditable(false);
			sp_status.setViewportView(ta_status);
			pb_upload = new JProgressBar();
			pb_upload.setMinimum(0);
			add(pb_upload);
			// The selection listener goes on the table's selection model, which reports row
			// selection changes.
			ta_files.setModel(model_files);
			ta_files.setFont(new java.awt.Font("Dialog",java.awt.Font.BOLD,12));
			ta_files.getSelectionModel().addListSelectionListener(new HTTPUploadPanel02_ta_files_changeAdapter(this));
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Sets the button labels and column titles first, then the colours; Ml.id picks the entry used
	 * from each title array. The loops reach only direct children. The table header, table and
	 * status area sit inside scroll panes, so they are coloured separately afterwards, with
	 * StatusColor as the background of the last two.
	 */
	public void initCustomizing() {
		bu_delete.setText(Global.labelRemoveButton);
		bu_add.setText(Global.labelAddButton);
		bu_upload.setText(Global.labelUploadButton);
		bu_cancel.setText(Global.labelCancelButton);
   	    model_files.setColumnNames(Ml.l_table_nr[Ml.id], Ml.l_table_fn[Ml.id], Ml.l_table_sz[Ml.id]);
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
		ta_files.getTableHeader().setForeground(Global.TextColor);
		ta_files.getTableHeader().setBackground(Global.BackgroundColor);
		ta_status.setForeground(Global.TextColor);
		ta_status.setBackground(Global.StatusColor);
		ta_files.setForeground(Global.TextColor);
		ta_files.setBackground(Global.StatusColor);
	}

	public void initIcons() {
		bu_add.setIcon(loadIcon("icon/add.gif"));
		bu_delete.setIcon(loadIcon("icon/del.gif"));
		bu_upload.setIcon(loadIcon("icon/upload.gif"));
		bu_cancel.setIcon(loadIcon("icon/cancel.gif"));
	}
	
	
	/**
	 * Applies the same limit rule as bu_add in the list panel: files are added only while fewer
	 * than Global.maxFiles are listed, and the first one over shows the warning and ends the loop.
	 * Only the upload button is refreshed here; delete is updated on the next selection change.
	 */
	private void bu_addActionPerformed(ActionEvent evt) {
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
			refreshUploadButton(true);
		}
	}
	
	/**
	 * Removes all selected rows and selects the row at the index that removeElements returns.
	 * setRowSelectionInterval throws when that index lies outside the remaining rows, for example
	 * once the table is empty; the catch drops this and leaves no selection. With an empty model
	 * nothing is removed and upload is not refreshed.
	 */
	private void bu_deleteActionPerformed(ActionEvent evt) {
		int min_idx = 0;
	    int[] rem_idx = ta_files.getSelectedRows();
	    if(model_files.getSize() > 0) {
    		try {
		    	min_idx = model_files.removeElements(rem_idx);
	    		ta_files.setRowSelectionInterval(min_idx, min_idx);
	    	} catch(Exception e) {}
	    	refreshUploadButton(true);
	    }
	}

	/**
	 * Clears the status and paints it at once before starting; an empty table starts nothing.
	 */
	private void bu_uploadActionPerformed(ActionEvent evt) {
		ta_status.setText("");
		ta_status.update(ta_status.getGraphics());
		if(model_files.getSize() > 0) ul.startTransfer();
	}

	private void bu_cancelActionPerformed(ActionEvent evt) {
		ul.stopTransfer();
	}
	

	/**
	 * Runs for each settled row selection change, and delete is enabled only while Global.running
	 * is false. Only the path field shows the chosen file. The bounds check skips -1 and indices
	 * past the end of the model.
	 */
	protected void ta_files_changeSelection() {
		refreshDeleteButton(!Global.running);
		int idx = ta_files.getSelectedRow();
		if(idx >-1 && idx < model_files.getSize()) {
			String fn = model_files.getAbsolutePath(idx);
			tf_path.setText(fn);
		}
	}

	public void refreshList() {
		((FileTableModel)ta_files.getModel()).refreshList();
	}

	public void setButtonActive(boolean status) {
		bu_add.setEnabled(status);
		// This is only a first setting: refreshDeleteButton below narrows it to require a selected
		// row and a non-empty table.
		bu_delete.setEnabled(status);
		bu_cancel.setEnabled(!status);
		refreshUploadButton(status);
		refreshDeleteButton(status);
	}

	public void refreshUploadButton(boolean status) {
		bu_upload.setEnabled(status && model_files.getSize() > 0);
	}
	
	/**
	 * getSelectedRow gives the first selected row or -1, so delete needs status, a selection and
	 * at least one row.
	 */
	public void refreshDeleteButton(boolean status) {
		int idx = ta_files.getSelectedRow();
		bu_delete.setEnabled(status && idx > -1 && model_files.getSize() > 0);
	}

	
}
