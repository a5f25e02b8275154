package org.obsavel.httpupload.gui;

import java.io.File;

import javax.swing.filechooser.FileFilter;

public class CustomerFileFilter extends FileFilter {
	// Alle Endungen in einem String. Zum Beispiel: "txt,doc,rtf"
	private String extensions = "";


	public void setExtensions(String extensions) {
		this.extensions = extensions.toLowerCase();
	}


	@Override
	public boolean accept(File file) {
		// Directories are always accepted so the chooser can still navigate into them.
		if (file.isFile())  {
			String fn = file.getName();
			// A name without a dot gets a placeholder extension that is not meant to appear in any
			// list.
			String ext = "###";
			int p = 0;
			if ((p=fn.lastIndexOf("."))!=-1) ext = fn.substring(p+1).toLowerCase();
			// The extension must stand in the list as a whole, so "do" does not match "doc"; spaces
			// in the list are left out; any "*" in the list accepts every file.
			if ((","+extensions.replace(" ", "")+",").indexOf(","+ext+",")==-1 && extensions.indexOf("*")==-1) return false;
		}	
		return true;
	}

	
	@Override
	public String getDescription() {
		return extensions;
	}

	
}
