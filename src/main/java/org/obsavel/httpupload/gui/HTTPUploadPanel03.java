/*
 * Shows a Swing upload panel with a directory tree on the left, file labels for the chosen
 * directory on the right, and a progress bar, upload and cancel buttons and a status area below.
 * Choosing a directory in the tree rebuilds the file labels through refreshFilePanel, which hides
 * dot files and can apply an extension filter from Global. Mouse clicks and Ctrl+A change which
 * labels are selected and re-check whether upload is enabled. getFileList turns the selected
 * labels into UploadFile objects, and refreshList later deselects labels according to that list.
 * The constructor builds the components; init must be called afterwards to set the divider,
 * register the key dispatcher and restore the last directory.
 */
package org.obsavel.httpupload.gui;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.File;
import java.util.ArrayList;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;

import org.obsavel.httpupload.Global;
import org.obsavel.httpupload.HTTPUpload;
import org.obsavel.httpupload.UploadFile;

/**
 * Listens to mouse clicks on every FileLabel it creates, and sees key events for the whole
 * application once init registers it with the KeyboardFocusManager.
 */
public class HTTPUploadPanel03 extends HTTPUploadPanel implements MouseListener, KeyEventDispatcher{

    private static final long serialVersionUID = -8605521073547569361L;
    private JSplitPane sp_main;
    private JPanel pa_details;
    private JPanel pa_files;
    private JTextArea ta_status;
    private JButton bu_cancel;
    private JButton bu_upload;
    private JProgressBar pb_upload;
    private JPanel pa_control;
    private FileTree tree_files;
    private JScrollPane sp_tree;
    private JScrollPane sp_details;
    private JScrollPane sp_status;
    private JPanel pa_tree;
    /**
     * One list is reused: getFileList clears it, refills it and returns the same instance, and
     * refreshList tests labels against its current contents.
     */
    private ArrayList<UploadFile> ul_file_list = new ArrayList<UploadFile>();
    /**
     * Anchor for shift-click ranges; it is set to the clicked label after every click.
     */
    private FileLabel last_sel_fl = null;
    private CustomerFileFilter filter = null;
    private static Cursor wait_cursor = new Cursor(Cursor.WAIT_CURSOR);
    /**
     * Used only to compute the preferred size of the file panel, so FlowLayout still wraps by
     * actual width.
     */
    private static int max_colums = 5;
    
	/**
	 * Order matters: initGUI creates the components that initCustomizing, initIcons and
	 * setButtonActive then use.
	 */
	public HTTPUploadPanel03(HTTPUpload ul)
	throws Exception
	{
		super(ul);
		initGUI();
		initCustomizing();
		initIcons(); 
		// No labels exist yet, so both buttons start disabled.
		setButtonActive(true);
	}

    private void initGUI() {
        try {
            setLayout(new BorderLayout());
            {
                sp_main = new JSplitPane();
                add(sp_main, BorderLayout.CENTER);
                {
                    pa_details = new JPanel();
                    pa_details.setLayout(new BorderLayout());
                    sp_main.add(pa_details, JSplitPane.RIGHT);
                    {
                        sp_details = new JScrollPane();
                        pa_details.add(sp_details, BorderLayout.CENTER);
                        {
                            pa_files = new JPanel();
                            pa_files.setLayout(new FlowLayout());
                            sp_details.setViewportView(pa_files);  
                        }
                    }
                }
                {
                    pa_tree = new JPanel();
                    BorderLayout pa_treeLayout = new BorderLayout();
                    pa_tree.setLayout(pa_treeLayout);
                    sp_main.add(pa_tree, JSplitPane.LEFT);
                    // Only a starting width; init later moves the divider to 200 pixels.
                    pa_tree.setPreferredSize(new java.awt.Dimension(100, 10));
                    {
                        sp_tree = new JScrollPane();
                        pa_tree.add(sp_tree, BorderLayout.CENTER);
                        {
                            tree_files = new FileTree();
                            tree_files.setFileFilter(FileTree.DIRECTORY_FILTER);
                            sp_tree.setViewportView(tree_files);
                            // Every tree selection change rebuilds the file panel from scratch.
                            tree_files.addTreeSelectionListener(new TreeSelectionListener(){
								public void valueChanged(TreeSelectionEvent e) {
									refreshFilePanel();
								}});
                            }
                    }
                }
            }
            {
                pa_control = new JPanel();
                GridBagLayout pa_controlLayout = new GridBagLayout();
                add(pa_control, BorderLayout.SOUTH);
                pa_control.setPreferredSize(new java.awt.Dimension(10, 150));
                pa_control.setLayout(pa_controlLayout);

                {
                	pb_upload = new JProgressBar();
                	// The bar spans four grid columns on row 0; the buttons sit in columns 1 and 2
                	// of row 1, anchored EAST and WEST so they meet in the middle.
                	pa_control.add(pb_upload, new GridBagConstraints(0, 0, 4, 1, 0.1, 0.0, GridBagConstraints.CENTER, GridBagConstraints.HORIZONTAL, new Insets(2, 2, 10, 2), 0, 0));
                }
                {
                    bu_upload = new JButton();
                    bu_upload.setMargin(new Insets(2,2,2,2));
                    pa_control.add(bu_upload, new GridBagConstraints(1, 1, 1, 1, 0.1, 0.0, GridBagConstraints.EAST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
                    bu_upload.setText("Upload starten");
                    bu_upload.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent evt) {
                            bu_uploadActionPerformed(evt);
                        }
                    });
                }
                {
                    bu_cancel = new JButton();
                    bu_cancel.setMargin(new Insets(2,2,2,2));
                    pa_control.add(bu_cancel, new GridBagConstraints(2, 1, 1, 1, 0.1, 0.0, GridBagConstraints.WEST, GridBagConstraints.NONE, new Insets(2, 2, 2, 2), 0, 0));
                    bu_cancel.setText("Abbrechen");
                    bu_cancel.addActionListener(new ActionListener() {
                        public void actionPerformed(ActionEvent evt) {
                            bu_cancelActionPerformed(evt);
                        }
                    });
                }
                {
                    sp_status = new JScrollPane();
                    sp_status.setPreferredSize(new java.awt.Dimension(450, 40));
                    {
                        ta_status = new JTextArea();
                        ta_status.setText("");
                        ta_status.setLineWrap(false);
                        ta_status.setWrapStyleWord(false);
                        ta_status.setFont(new java.awt.Font("Dialog",java.awt.Font.PLAIN,11));
                        ta_status.setEditable(false);
                        sp_status.setViewportView(ta_status);
                    }
                    // Status area spans the full width on row 2 and is the only row with vertical
                    // weight, so it takes the extra height.
                    pa_control.add(sp_status, new GridBagConstraints(0, 2, 4, 1, 0.1, 0.1, GridBagConstraints.CENTER, GridBagConstraints.BOTH, new Insets(10, 2, 6, 2), 0, 0));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public void initCustomizing() {
		// Labels from Global replace the texts set in initGUI.
		bu_upload.setText(Global.labelUploadButton);
		bu_cancel.setText(Global.labelCancelButton);
		ul.setBackground(Global.BackgroundColor);
		setBackground(Global.BackgroundColor);
		
		// Only direct children are coloured here; nested components such as the tree and status
		// text are set separately below.
		Component[] co = getComponents();
		for (int i=0;i<co.length;i++)
		{
			co[i].setForeground(Global.TextColor);
			co[i].setBackground(Global.BackgroundColor);
		}
		
		co = pa_control.getComponents();
		for (int i=0;i<co.length;i++)
		{
			co[i].setForeground(Global.TextColor);
			co[i].setBackground(Global.BackgroundColor);
		}
		
		ta_status.setForeground(Global.TextColor);
		ta_status.setBackground(Global.StatusColor);

		tree_files.setForeground(Global.TextColor);
		tree_files.setBackground(Global.StatusColor);
		
		sp_main.setDividerSize(3);
    }
    
    private void initIcons() {
       bu_upload.setIcon(loadIcon("icon/upload.gif"));
       bu_cancel.setIcon(loadIcon("icon/cancel.gif"));
    }

	public void init() {
		sp_main.setDividerLocation(200);
		// Temporary size; refreshFilePanel replaces it once a directory is shown.
		pa_files.setPreferredSize(new Dimension(800,800));
		((FlowLayout)pa_files.getLayout()).setAlignment(FlowLayout.LEFT);
		// The dispatcher sees keys wherever focus is, so Ctrl+A selects all files even when the
		// tree has focus.
		KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(this);
		requestFocusInWindow();
		if (Global.lastSelectedDirectory != null && Global.lastSelectedDirectory.length() > 0)
		{
			// Restores the directory that refreshFilePanel last recorded.
			tree_files.setSelectedPath(Global.lastSelectedDirectory);			
		}
	}

	private void refreshFilePanel() 
	{
		// The wait cursor stays until the default cursor is set again at the end.
		setCursor(wait_cursor);
		if (Global.Filefilter)
		{
			// The filter object is created once and reused; its extensions are reloaded on every
			// refresh so changes in Global take effect.
			if (filter == null) filter = new CustomerFileFilter();
			filter.setExtensions(Global.FilterExtensions);
		}
		else
		{
			filter = null;
		}
		// Removing the old labels also discards their selection state.
		pa_files.removeAll();	
		int w = 0;
		int h = 0;
		int count = 0;
		File sel_dir = tree_files.getSelectedFile();
        if (sel_dir != null && sel_dir.isDirectory())
        {
        	// getFileList uses this path to compute each file's relative upload directory.
        	Global.lastSelectedDirectory = sel_dir.getAbsolutePath();
        	// Hidden dot files and subdirectories are skipped; only the directory tree shows
        	// directories.
        	// listFiles gives null for a directory that cannot be read
        	File[] files = sel_dir.listFiles();
        	for (File f : (files != null) ? files : new File[0])
        	{
        		if (f.isFile() &&! f.getName().startsWith(".") && 
        			(filter==null || (filter != null && filter.accept(f))))
        		{
        			FileLabel fla = new FileLabel(f,Global.IconSize);
        			fla.addMouseListener(this);
        			pa_files.add(fla);
            		// Sizing uses the size of the last label added, so all labels are treated as
            		// equal in size.
            		w = fla.getPreferredSize().width;
            		h = fla.getPreferredSize().height;
            		count++;
        		}
        	}
        }
		// Example: labels 100x120 and count 12 give width 110*5=550 and height 130*(12/5+1)=390.
		// With count 10 the height is also 390, one spare row; with no files it is 50x10.
		int pa_w = (w+10)*max_colums;
		int pa_h = (h+10)*((count/max_colums)+1);
        pa_files.setPreferredSize(new Dimension(pa_w, pa_h));
        // Revalidation lets the scroll pane pick up the new preferred size.
        pa_files.repaint();
        pa_files.revalidate();
        setCursor(Cursor.getDefaultCursor());
	}

	public ArrayList<UploadFile> getFileList() {
		ul_file_list.clear();
		for(FileLabel fil : getSelectedFileLabel())
		{
			if (fil.getFile().isFile())
			{
				// Example: directory "/home/u/pics" (12 chars) and file "/home/u/pics/a.jpg" (18
				// chars, name 5) give p2 13, so ud is "/", the text between the directory and the
				// file name.
				int p1 = Global.lastSelectedDirectory.length();
				int p2 = fil.getFile().getAbsolutePath().length()-fil.getFile().getName().length();
				String ud =  fil.getFile().getAbsolutePath().substring(p1,p2);
				UploadFile ul = new UploadFile(fil.getFile(),ud);
				// Links the label to its UploadFile so refreshList can check it after the
				// transfer.
				fil.setUploadFile(ul);
				ul_file_list.add(ul);
			}
		}
		return ul_file_list;
	}


	/**
	 * Returns labels in component order, which is the directory listing order.
	 */
	private ArrayList<FileLabel> getSelectedFileLabel()
	{
		ArrayList<FileLabel> list = new ArrayList<FileLabel>();
		for(Component c : pa_files.getComponents())
		{
			if (c instanceof FileLabel)
				if (((FileLabel)c).isSelected())
					list.add((FileLabel)c);
		}
		return list;
	}

	private int getSelectedCount()
	{
		int count = 0;
		for(Component c : pa_files.getComponents())
		{
			if (c instanceof FileLabel)
				if (((FileLabel)c).isSelected()) count++;
		}
		return count;
	}

	/**
	 * Unless Global.leaveFilesInList is set, labels are deselected if their UploadFile was not in
	 * the last list or has been uploaded; the contains test comes first, so isUploaded is only
	 * called for listed entries.
	 */
	public void refreshList() 
	{
		for(Component c : pa_files.getComponents())
		{
			if (c instanceof FileLabel)
			{
				UploadFile ul = ((FileLabel)c).getUploadFile();
				if (!Global.leaveFilesInList)
				if (!ul_file_list.contains(ul)||ul.isUploaded())
					((FileLabel)c).setSelected(false);
			}
		}
		pa_files.repaint();
		pa_files.revalidate();
	}
	
    /**
     * update paints the cleared status area at once, before the transfer starts; nothing starts
     * when no file is selected.
     */
    private void bu_uploadActionPerformed(ActionEvent evt) {
    	ta_status.setText("");
    	ta_status.update(ta_status.getGraphics());
		if (getSelectedCount() > 0)
    		ul.startTransfer();
    }
    
    private void bu_cancelActionPerformed(ActionEvent evt) {
    	ul.stopTransfer();
    }

	/**
	 * Cancel is enabled exactly when upload is not; upload also needs at least one selected label.
	 */
	public void setButtonActive(boolean status) {
		bu_cancel.setEnabled(!status);
		refreshUploadButton(status);
	}

    public void refreshUploadButton(boolean status) {
		bu_upload.setEnabled(status&&(getSelectedCount()>0));
	}

	public void setProgressMaximum(int value) {
    	pb_upload.setMaximum(value);
	}

	public void setProgressValue(int value) {
	   	pb_upload.setValue(value);
	}

	/**
	 * Scroll bar maximum is lowered by 10 and the value moved to it, so the view follows the
	 * newest line.
	 */
	public void addStatus(String s) 
	{
    	ta_status.append(s+"\n");
    	int max = sp_status.getVerticalScrollBar().getMaximum()-10;
    	sp_status.getVerticalScrollBar().setMaximum(max);
    	sp_status.getVerticalScrollBar().setValue(max);
	}
	
	/**
	 * Replaces all text instead of appending it, then scrolls in the same way as addStatus.
	 */
	public void setStatus(String s) 
	{
    	ta_status.setText(s+"\n");
    	int max = sp_status.getVerticalScrollBar().getMaximum()-10;
    	sp_status.getVerticalScrollBar().setMaximum(max);
    	sp_status.getVerticalScrollBar().setValue(max);
	}

	public void updatePreview() {}

	/**
	 * A shift-click selects a range, Ctrl (or Meta on Mac) toggles one label, and a plain click
	 * selects only the clicked label.
	 */
	public void mouseClicked(MouseEvent e) {
		
		if (e.getSource() instanceof FileLabel)
		{
			// On Mac either Ctrl or Meta toggles; elsewhere only Ctrl does.
			String system = System.getProperty("os.name").toLowerCase();
			FileLabel fil = (FileLabel) e.getSource();
			// Example: labels A B C D, anchor B, shift-click D: B opens the range, C follows, D
			// closes it, and all three take B's state; A is not changed.
			if (e.isShiftDown() && last_sel_fl != null)
			{
				boolean in_range = false;
				// Copying the anchor's state lets a shift-click deselect a range when the anchor
				// is deselected.
				boolean selected = last_sel_fl.isSelected();
				for(Component c : pa_files.getComponents())
				{
					if (c instanceof FileLabel)
					{
						if (c==last_sel_fl || c==fil)
						{
							// a click on the anchor itself opens and closes the range at once
						if (in_range || last_sel_fl == fil) 
							{
								in_range = false;
								((FileLabel)c).setSelected(selected);
							}
							else
								in_range = true;
						} 
						if (in_range)
							((FileLabel)c).setSelected(selected);
					}
				}
				// Clearing the anchor here is overridden by "last_sel_fl = fil" below, so the clicked
				// label becomes the next anchor.
				last_sel_fl = null;
			}
			else if ((system.indexOf("mac") == -1 && e.isControlDown()) || 
					 (system.indexOf("mac") != -1 && (e.isControlDown()||e.isMetaDown())))
			{
				fil.setSelected(!fil.isSelected());
			}
			else
			{
				// Plain click: clear every selection, then select the clicked label.
				for(Component c : pa_files.getComponents())
				{
					if (c instanceof FileLabel)
						((FileLabel)c).setSelected(false);
				}
				fil.setSelected(true);
			}
			// The anchor is updated in all three modes; passing true enables upload whenever any
			// label is selected.
			last_sel_fl = fil;
			refreshUploadButton(true);
		}
	}

	public void mouseEntered(MouseEvent e) {}
	public void mouseExited(MouseEvent e) {}
	public void mousePressed(MouseEvent e) {}
	public void mouseReleased(MouseEvent e) {}

	/**
	 * Returning true consumes Ctrl+A so no other component receives it; key-typed events carry
	 * VK_UNDEFINED, so only pressed and released events match here.
	 */
	public boolean dispatchKeyEvent(KeyEvent e) {
		if (e.getKeyCode()==KeyEvent.VK_A && e.isControlDown())
		{
			for(Component c : pa_files.getComponents())
			{
				if (c instanceof FileLabel)
				{
					((FileLabel)c).setSelected(true);
				}
			}
			refreshUploadButton(true);
			return true;
		}
		// let all other key events reach their normal targets
		return false;
	}
}
