/*
 * Stand-in for Sun's old JPEG codec (com.sun.image.codec.jpeg): writes a real JPEG at the
 * given quality through javax.imageio. A picture with alpha is written without its alpha.
 */
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

public class JPEGImageEncoder {

	private OutputStream out;
	private JPEGEncodeParam param = new JPEGEncodeParam();

	JPEGImageEncoder(OutputStream out) {
		this.out = out;
	}

	/**
	 * Ignores the image and always returns quality 0.75, whereas Sun's encoder derived the default
	 * parameters from the image's color model.
	 */
	public JPEGEncodeParam getDefaultJPEGEncodeParam(BufferedImage img) {
		return new JPEGEncodeParam();
	}

	public void setJPEGEncodeParam(JPEGEncodeParam param) {
		this.param = param;
	}

	public void encode(BufferedImage img) throws IOException {
		if (img.getColorModel().hasAlpha()) {
			BufferedImage rgb = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_RGB);
			rgb.createGraphics().drawImage(img, 0, 0, null);
			img = rgb;
		}
		ImageWriter writer = ImageIO.getImageWritersByFormatName("jpeg").next();
		ImageWriteParam iwp = writer.getDefaultWriteParam();
		iwp.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
		iwp.setCompressionQuality(param.quality);
		ImageOutputStream ios = ImageIO.createImageOutputStream(out);
		try {
			writer.setOutput(ios);
			writer.write(null, new IIOImage(img, null, null), iwp);
		} finally {
			ios.flush();
			writer.dispose();
		}
	}
}
