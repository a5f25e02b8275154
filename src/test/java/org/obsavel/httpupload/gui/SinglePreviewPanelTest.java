/*
 * Checks that the preview panel draws a loaded picture scaled to its own size and fills the rest
 * with the background colour. The test writes a solid red PNG to a temporary folder, paints the
 * panel into an off-screen image of the same size and samples two pixels.
 */
package org.obsavel.httpupload.gui;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SinglePreviewPanelTest {

	@TempDir
	File dir;

	@Test
	void landscapePictureInAWiderPanelFitsItsHeight() throws Exception {
		BufferedImage red = new BufferedImage(200, 150, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = red.createGraphics();
		g.setColor(Color.RED);
		g.fillRect(0, 0, 200, 150);
		File f = new File(dir, "red.png");
		ImageIO.write(red, "png", f);

		SinglePreviewPanel panel = new SinglePreviewPanel();
		panel.setBackground(Color.WHITE);
		panel.setSize(300, 100);
		panel.setPictureName(f.getPath());
		BufferedImage shown = new BufferedImage(300, 100, BufferedImage.TYPE_INT_RGB);
		// The panel paints straight into an off-screen graphics, so no window is needed; its size
		// and picture name are set before painting.
		panel.paint(shown.createGraphics());
		// 124x96 in the middle: the sides stay white
		assertEquals(Color.WHITE.getRGB(), shown.getRGB(20, 50));
		// Column 150 is the middle of the 300-pixel panel, so it falls inside a centred picture.
		assertEquals(Color.RED.getRGB(), shown.getRGB(150, 50));
	}
}
