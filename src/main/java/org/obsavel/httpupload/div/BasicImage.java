/*
 * Scales a picture file to fit inside a box, draws a signature text or picture on it, or both, and
 * saves the result as JPEG. resize and manipulate each read the file with ImageIO and ask fitSize
 * for a target size. They draw into a new RGB image when scaling, or onto the decoded source
 * otherwise, then let addSignatur place the mark through getSignPosition and write the file
 * through writeJPEG. When neither scaling nor a signature applies, nothing is written and the
 * input's name comes back, so callers must use the returned name rather than assume fn_out exists.
 */
package org.obsavel.httpupload.div;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGEncodeParam;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

public class BasicImage {

	/**
	 * Signature positions, passed as sign_pos to getSignPosition; any other value anchors the mark
	 * at 0,0.
	 */
	public static final int POS_CENTER = 0;
	public static final int POS_TOP_LEFT = 1;
	public static final int POS_TOP_CENTER = 2;
	public static final int POS_TOP_RIGHT = 3;
	public static final int POS_BOTTOM_LEFT = 4;
	public static final int POS_BOTTOM_CENTER = 5;
	public static final int POS_BOTTOM_RIGHT = 6;

	/**
	 * Convenience form with no signature: it only scales, and it writes nothing when fitSize
	 * returns null.
	 */
	public String resize(String fn_in, String fn_out, int width, int height, int quality, boolean only_min_resize)
			throws Throwable {
		return resize(fn_in, fn_out, width, height, quality, only_min_resize, null, null, null, 0);
	}

	/**
	 * Returns fn_out once a file was written, otherwise fn_in. A null or blank sign_text means no
	 * signature, and then sign_font, sign_color and sign_pos are ignored.
	 */
	public String resize(String fn_in, String fn_out, int width, int height, int quality, boolean only_min_resize,
			String sign_text, Font sign_font, Color sign_color, int sign_pos) throws Throwable {
		String rt_fn = fn_in;
		BufferedImage img_src = ImageIO.read(new File(fn_in));
		// ImageIO.read returns null instead of throwing when no installed reader recognises the
		// file, so that case is turned into an IOException here.
		if (img_src == null) {
			throw new IOException("no reader for the picture " + fn_in);
		}
		int src_w = img_src.getWidth();
		int src_h = img_src.getHeight();
		int des_w = src_w;
		int des_h = src_h;
		boolean do_resize = false;
		boolean do_signature = false;
		// E.g. 1600x1200 into an 800x800 box gives 800x600; null keeps the source size and skips
		// the redraw.
		int[] des = fitSize(src_w, src_h, width, height, only_min_resize);
		if (des != null) {
			des_w = des[0];
			des_h = des[1];
			do_resize = true;
		}
		if (sign_text != null && sign_text.trim().length() > 0) {
			do_signature = true;
		}

		if (do_resize || do_signature) {
			BufferedImage img_des = null;
			Graphics2D graphics2D = null;
			if (do_resize) {
				// TYPE_INT_RGB has no alpha, so transparent source pixels are composited over the
				// new image's initial black.
				img_des = new BufferedImage(des_w, des_h, BufferedImage.TYPE_INT_RGB);
				graphics2D = img_des.createGraphics();
				graphics2D.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
				graphics2D.drawImage(img_src, 0, 0, des_w, des_h, null);
			} else {
				// Without scaling, the signature is drawn straight into the decoded source image,
				// which is then encoded.
				img_des = img_src;
				graphics2D = img_des.createGraphics();
			}
			if (do_signature) {
				// des_w and des_h still hold the source size when no scaling happened, so the mark
				// is placed against the image actually drawn on.
				addSignatur(graphics2D, sign_text, sign_font, sign_color, sign_pos, des_w, des_h);
			}
			writeJPEG(img_des, fn_out, quality);
			rt_fn = fn_out;
		}
		if (img_src != null) {
			img_src.flush();
		}
		return rt_fn;
	}

	/**
	 * Like resize, but resizes only when resize is set, and draws the signature's text and/or
	 * picture.
	 */
	public String manipulate(String fn_in, String fn_out, int width, int height, int quality, boolean resize,
			boolean only_min_resize, Signature signature) throws Throwable {
		String rt_fn = fn_in;
		BufferedImage img_src = ImageIO.read(new File(fn_in));
		if (img_src == null) {
			throw new IOException("no reader for the picture " + fn_in);
		}
		int des_w = img_src.getWidth();
		int des_h = img_src.getHeight();
		// With resize false, fitSize is not called, so only a valid signature can cause a file to
		// be written.
		int[] des = resize ? fitSize(des_w, des_h, width, height, only_min_resize) : null;
		boolean do_signature = signature != null && signature.isValidSignature();

		if (des != null || do_signature) {
			BufferedImage img_des = img_src;
			Graphics2D graphics2D = null;
			if (des != null) {
				des_w = des[0];
				des_h = des[1];
				// TYPE_INT_RGB has no alpha channel, as in resize.
				img_des = new BufferedImage(des_w, des_h, BufferedImage.TYPE_INT_RGB);
				graphics2D = img_des.createGraphics();
				graphics2D.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
				graphics2D.drawImage(img_src, 0, 0, des_w, des_h, null);
			} else {
				// Without scaling, the signature is drawn onto the source image itself.
				graphics2D = img_des.createGraphics();
			}
			if (do_signature) {
				addSignatur(graphics2D, signature, des_w, des_h);
			}
			writeJPEG(img_des, fn_out, quality);
			rt_fn = fn_out;
		}
		img_src.flush();
		return rt_fn;
	}

	/**
	 * Quality is clamped to 0..100 and passed as 0.0..1.0; e.g. 85 becomes 0.85 and 150 becomes
	 * 1.0. The false argument leaves baseline tables unforced. The stream is closed in finally
	 * even when encoding fails, and the image is flushed only after a successful write.
	 */
	private void writeJPEG(BufferedImage img_des, String fn_out, int quality) throws Throwable {
		BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(fn_out));
		try {
			JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(out);
			JPEGEncodeParam param = encoder.getDefaultJPEGEncodeParam(img_des);
			int q = Math.max(0, (Math.min(quality, 100)));
			param.setQuality((float) q / 100.0f, false);
			encoder.setJPEGEncodeParam(param);
			encoder.encode(img_des);
		} finally {
			out.close();
		}
		img_des.flush();
	}

	/**
	 * The size that fits inside width x height keeping the aspect ratio, or null when the picture
	 * keeps its size: width or height not above 0, or only_min_resize and it fits already.
	 */
	protected int[] fitSize(int src_w, int src_h, int width, int height, boolean only_min_resize) {
		// scale to fit inside width x height, keeping the aspect ratio
		if (height > 0 && width > 0 && ((only_min_resize && (src_h > height || src_w > width)) || (!only_min_resize))) {
			// Enlarges as well as shrinks when only_min_resize is false, e.g. 400x300 into 800x800
			// becomes 800x600.
			int des_w = width;
			int des_h = height;
			double pratio = (double) src_w / (double) src_h;
			double ratio = (double) width / (double) height;
			// The box is relatively wider than the picture when ratio < pratio, so width binds.
			// E.g. 1600x1200 into 800x800: pratio 1.33 > 1.0, des_h = (int)(800 / 1.33) = 600.
			// Portrait 1200x1600: pratio 0.75, des_w = (int)(800 * 0.75) = 600. The casts
			// truncate.
			if (ratio < pratio) {
				des_h = (int) (width / pratio);
			} else {
				des_w = (int) (height * pratio);
			}
			return new int[] { des_w, des_h };
		}
		return null;
	}

	/**
	 * Draws the signature's picture and/or text at its position. The transparence runs 0 to 100,
	 * where 100 is fully opaque.
	 */
	protected void addSignatur(Graphics2D graphics2D, Signature signature, int pic_width, int pic_height) {
		// Transparence is clamped to 0..100 and becomes the SRC_OVER alpha, e.g. 40 draws at 0.4
		// opacity. The composite stays set on graphics2D, so the text drawn afterwards by the
		// other addSignatur gets the same alpha.
		float alpha = Math.max(0.0f, Math.min(signature.getSignTransparence(), 100.0f)) / 100.0f;
		graphics2D.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, alpha));
		// Signature.Position has the order of the POS_ constants.
		int sign_pos = signature.getSignPos().ordinal();
		if (signature.isValidPictureSignature()) {
			Image sign_img = signature.getSignImage();
			int img_h = sign_img.getHeight(null);
			Point p = getSignPosition(sign_pos, sign_img.getWidth(null), img_h, pic_width, pic_height);
			// p is the bottom left corner, as the baseline is for the text.
			graphics2D.drawImage(sign_img, p.x, p.y - img_h, null);
		}
		if (signature.isValidTextSignature()) {
			addSignatur(graphics2D, signature.getSignText(), signature.getSignFont(), signature.getSignColor(), sign_pos,
					pic_width, pic_height);
		}
	}

	/**
	 * Measures the text with the font on graphics2D, which is its current font when sign_font is
	 * null, and draws it so its box lands at getSignPosition's anchor.
	 */
	protected void addSignatur(Graphics2D graphics2D, String sign_text, Font sign_font, Color sign_color, int sign_pos,
			int pic_width, int pic_height) {
		graphics2D.setColor(sign_color);
		if (sign_font != null) {
			graphics2D.setFont(sign_font);
		}
		FontMetrics font_me = graphics2D.getFontMetrics();
		// For bottom positions the descent is counted in font_h, so descenders stay above the 10
		// pixel margin; elsewhere font_h is the ascent only.
		int font_h = font_me.getAscent();
		if ((sign_pos == POS_BOTTOM_LEFT) || (sign_pos == POS_BOTTOM_RIGHT) || (sign_pos == POS_BOTTOM_CENTER)) {
			font_h += font_me.getDescent();
		}
		int font_w = font_me.stringWidth(sign_text);
		Point p = getSignPosition(sign_pos, font_w, font_h, pic_width, pic_height);
		// drawString takes the baseline, so the descent share is subtracted. E.g. ascent 12,
		// descent 3, picture height 400 at POS_BOTTOM_LEFT: anchor y 390, baseline 387, descenders
		// end at 390. For other positions font_h equals the ascent and nothing is subtracted.
		graphics2D.drawString(sign_text, p.x, p.y - (font_h - font_me.getAscent()));
	}

	/**
	 * The bottom left corner (the text's baseline) of a font_w x font_h text or picture at sign_pos.
	 */
	protected Point getSignPosition(int sign_pos, int font_w, int font_h, int pic_width, int pic_height) {
		// Margins are 10 pixels. E.g. 200x30 on 800x600: POS_BOTTOM_RIGHT gives 590,590;
		// POS_TOP_CENTER gives ((800 - 20) - 200) / 2 = 290 with y 40; POS_CENTER gives 290 with y
		// 300 + 15 + 1 = 316.
		int x = 0;
		int y = 0;
		switch (sign_pos) {
		case POS_TOP_LEFT:
			x = 10;
			y = font_h + 10;
			break;
		case POS_TOP_CENTER:
			x = ((pic_width - 20) - font_w) / 2;
			y = font_h + 10;
			break;
		case POS_TOP_RIGHT:
			x = pic_width - 10 - font_w;
			y = font_h + 10;
			break;
		case POS_BOTTOM_LEFT:
			x = 10;
			y = pic_height - 10;
			break;
		case POS_BOTTOM_CENTER:
			x = ((pic_width - 20) - font_w) / 2;
			y = pic_height - 10;
			break;
		case POS_BOTTOM_RIGHT:
			x = pic_width - 10 - font_w;
			y = pic_height - 10;
			break;
		case POS_CENTER:
			x = ((pic_width - 20) - font_w) / 2;
			y = (pic_height / 2) + (font_h / 2) + 1;
			break;
		}
		// A mark wider or taller than the picture yields negative values, which are clamped to 0
		// so the mark starts at the edge and runs off the far side.
		if (x <= 0) {
			x = 0;
		}
		if (y <= 0) {
			y = 0;
		}
		return new Point(x, y);
	}

}
