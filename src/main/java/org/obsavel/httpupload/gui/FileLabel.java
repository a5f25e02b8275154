/*
 * Builds a bordered square tile for one file, with the full path as tooltip and the file name in
 * small type beneath. Names that count as pictures get a preview panel; other files show their
 * system icon. The tile also keeps a selected flag, mirrored in its background colour, and can
 * carry an UploadFile attached later.
 */
package org.obsavel.httpupload.gui;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.io.File;
import java.io.IOException;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.filechooser.FileSystemView;

import org.obsavel.httpupload.Global;
import org.obsavel.httpupload.UploadFile;

public class FileLabel extends JPanel {
	private static final long serialVersionUID = 499914086490450193L;

	private boolean selected = false;
	private File file;
	private UploadFile ul_file;

	/**
	 * Static, so the font and highlight colour are shared by every tile.
	 */
	private static Font text_font = new Font("Arial", Font.PLAIN, 10);
	private static Color sel_color = new Color(160, 190, 225);
	

	public FileLabel(File file, int pixel_size) {
		this.file = file;
		
		this.setBorder(BorderFactory.createEtchedBorder());
		this.setLayout(new BorderLayout());
		this.setToolTipText(file.getAbsolutePath());
		this.setPreferredSize(new Dimension(pixel_size, pixel_size));
		
		JPanel pic = null;
		// The picture test goes by the file name only; if loading the preview throws, the stack
		// trace is printed and the empty preview panel is still shown.
		if (Global.isPicture(file.getName())) {
			pic = new SinglePreviewPanel();
			try {
				((SinglePreviewPanel)pic).setPictureName(file.getAbsolutePath());
			} catch (IOException e) {
				e.printStackTrace();
			}
		} else {
			JLabel icon = new JLabel(FileSystemView.getFileSystemView().getSystemIcon(file));
			pic = new JPanel();
			pic.setLayout(new BorderLayout());
			pic.add(icon, BorderLayout.CENTER);
		}
		this.add(pic, BorderLayout.CENTER);
		
		JLabel text = new JLabel(file.getName());
		text.setHorizontalAlignment(SwingConstants.CENTER);
		text.setFont(text_font);		
		this.add(text, BorderLayout.SOUTH);		
	}

	public void setSelected(boolean selected) {
		this.selected = selected;
		
		// With a null background, Swing paints the parent's background, which removes the
		// highlight.
		if (selected) setBackground(sel_color); 
		else setBackground(null);
	}


	public boolean isSelected() {
		return selected;
	}


	public File getFile() {
		return file;
	}


	/**
	 * Not set by the constructor, so getUploadFile returns null until this is called.
	 */
	public void setUploadFile(UploadFile ul_file) {
		this.ul_file = ul_file;		
	}


	public UploadFile getUploadFile() {
		return ul_file;
	}
	
	
}
