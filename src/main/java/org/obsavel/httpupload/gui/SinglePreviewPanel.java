package org.obsavel.httpupload.gui;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.swing.JPanel;

public class SinglePreviewPanel extends JPanel {

	private static final long serialVersionUID = -5595509165308362479L;
	private BufferedImage img = null;

	public SinglePreviewPanel() 
	{
	}

	public void paintComponent(Graphics g)
	{
		super.paintComponent(g);
		int pa_w = getWidth();
		int pa_h = getHeight();
		if (img != null)
		{
			int im_w = img.getWidth();
			int im_h = img.getHeight();
			int x = 2;
			int y = 2;
			int w = 0;
			int h = 0;
			if (im_w * (pa_h - 4) > im_h * (pa_w - 4))
			{
				// Images proportionally wider than the panel are fitted to the panel width less a
				// 2 px border on each side, and centred vertically. The others are fitted to the
				// height and centred horizontally.
				w = pa_w - 4;
				// Example: a 400x200 image in a 204x150 panel gives w=200, h=96, y=29.
				h = (int)(w*im_h*1.0/im_w)-4;
				y = (pa_h-h)/2+2;
				
			}
			else
			{
				h = pa_h - 4;
				w = (int)(im_w*h*1.0/im_h)-4;
				x = (pa_w-w)/2+2;
			} 
			g.drawImage(img,x,y,w,h,this);
		} 
		
	}

	public void setPictureName(String fn) throws IOException
	{
		// A failed read throws IOException and keeps the previous image.
		img = ImageIO.read(new File(fn));
		repaint();
	}
}
