/*
 * Base for upload panels: subclasses supply the status, progress, button, preview and list
 * handling, while this class turns a file chooser choice into UploadFile entries and loads icons
 * from the class path. The folder of the first chosen entry is kept in
 * Global.lastSelectedDirectory, both to reopen the chooser there and as the base for each file's
 * relative folder.
 */
package org.obsavel.httpupload.gui;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;

import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JPanel;

import org.obsavel.httpupload.Global;
import org.obsavel.httpupload.HTTPUpload;
import org.obsavel.httpupload.Ml;
import org.obsavel.httpupload.UploadFile;

public abstract class HTTPUploadPanel extends JPanel {
	private static final long serialVersionUID = 1989849813065725036L;

	/**
	 * Stays null when the no-argument constructor is used.
	 */
	protected HTTPUpload ul = null;

	
	public HTTPUploadPanel() {
	}

	
	public HTTPUploadPanel(HTTPUpload ul) throws Exception {
		this.ul = ul;
	}

	
	public void init() {
	}

	
	public abstract void initCustomizing();
	
	
	public abstract void updatePreview();
	
	
	public abstract void setStatus(String text);
	
	
	public abstract void addStatus(String text);
	
	
	public abstract void setProgressMaximum(int max);
	
	
	public abstract void setProgressValue(int val);
	
	
	public abstract void setButtonActive(boolean active);

	
	public abstract void refreshList();
	
	
	public abstract ArrayList<UploadFile> getFileList();
	
	
	protected ArrayList<UploadFile> getSelectedFiles() {
		JFileChooser fd = new JFileChooser(".");
		fd.setDialogTitle(Ml.l_choose_dir[Ml.id]);
		fd.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
		fd.setMultiSelectionEnabled(true);
		// With filtering on, the chooser's first offered filter is removed so the extension filter
		// replaces it.
		if (Global.Filefilter) {
			CustomerFileFilter filter = new CustomerFileFilter();
			filter.setExtensions(Global.FilterExtensions);
			fd.removeChoosableFileFilter(fd.getChoosableFileFilters()[0]);
			fd.setFileFilter(filter);
		}
		if (Global.lastSelectedDirectory!=null) 
			fd.setCurrentDirectory(new File(Global.lastSelectedDirectory));
		// Returns null when the dialog is cancelled, otherwise a list that may be empty.
		if (fd.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			File[] files = fd.getSelectedFiles();
			if (files.length > 0 && files[0] != null) 
				Global.lastSelectedDirectory = files[0].getParent();
			ArrayList<UploadFile> list = new ArrayList<UploadFile>();
			for (File file : files) {
				// With recursion off, a folder is handled like a file: it is added when the filter
				// is off or its name passes the extension check.
				if (file.isDirectory() && Global.RecursivSelection) readDirectory(file, list);
				else if (Global.Filefilter && !Global.equalsFileExtension(file.getName(), Global.FilterExtensions)) continue;
				else {
					// The relative folder is the path between the base folder and the name; base
					// "/home/u/pics" (12 chars) and file "/home/u/pics/2020/a.jpg" give
					// substring(12, 18) = "/2020/", a file directly in the base gives "/".
					int p1 = Global.lastSelectedDirectory.length();
					int p2 = file.getAbsolutePath().length()-file.getName().length();
					String ud = file.getAbsolutePath().substring(p1, p2);
					list.add(new UploadFile(file, ud));
				}
			}
			return list;
		} 
		return null;
	}

	
	/**
	 * Walks the folder depth-first and appends every accepted file to the given list.
	 */
	private void readDirectory(File dir, ArrayList<UploadFile> list) {
		// Recursion follows subfolders only while RecursivSelection is set; otherwise a directory
		// falls through to the extension check below.
		// listFiles gives null for a folder that cannot be read
		File[] files = dir.listFiles();
		if (files == null) return;
		for (File file : files) {
			if (file.isDirectory() && Global.RecursivSelection) readDirectory(file, list);
			else if (Global.Filefilter && !Global.equalsFileExtension(file.getName(), Global.FilterExtensions)) continue;
			else {
				// The base stays the chosen folder, so deeper files get longer relative folders
				// such as "/2020/05/".
				int p1 = Global.lastSelectedDirectory.length();
				int p2 = file.getAbsolutePath().length()-file.getName().length();
				String ud = file.getAbsolutePath().substring(p1, p2);
				list.add(new UploadFile(file, ud));
			}
		}

	}

	
	/**
	 * The name is looked up as a class-path resource through this class's loader.
	 */
	protected ImageIcon loadIcon(String fn) {
		ClassLoader cldr = this.getClass().getClassLoader();
		URL imageURL = cldr.getResource(fn);
		return new ImageIcon(imageURL);
	}

	
}
