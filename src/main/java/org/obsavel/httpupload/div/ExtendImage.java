package org.obsavel.httpupload.div;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Locale;

import javax.imageio.IIOException;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.ImageWriter;
import javax.imageio.metadata.IIOMetadata;
import javax.imageio.metadata.IIOMetadataNode;
import javax.imageio.plugins.jpeg.JPEGImageWriteParam;
import javax.imageio.stream.ImageInputStream;
import javax.imageio.stream.ImageOutputStream;

import org.w3c.dom.Node;

/**
 * Like BasicImage, but it writes through an ImageWriter and carries the source metadata over. The
 * fields hold state for a single call, so an instance serves one call at a time.
 */
public class ExtendImage extends BasicImage {

	/**
	 * Default meta-data resolution.
	 */
	private static final int DEFAULT_META_DPI = 72;

	private BufferedImage img_src = null;

	private BufferedImage img_des = null;

	private IIOMetadata meta_src = null;

	public String resizeWithMetadata(String fn_in, String fn_out, int width, int height, int quality,
			boolean only_min_resize) throws Throwable {
		return resizeWithMetadata(fn_in, fn_out, width, height, quality, only_min_resize, null, null, null, 0);
	}

	public String resizeWithMetadata(String fn_in, String fn_out, int width, int height, int quality,
			boolean only_min_resize, String sign_text, Font sign_font, Color sign_color, int sign_pos) throws Throwable {
		String rt_fn = fn_in;
		readPicture(fn_in);
		int src_w = img_src.getWidth();
		int src_h = img_src.getHeight();
		int des_w = src_w;
		int des_h = src_h;
		boolean do_resize = false;
		boolean do_signature = false;
		// scale to fit inside width x height, keeping the aspect ratio
		if (height > 0 && width > 0 && ((only_min_resize && (src_h > height || src_w > width)) || (!only_min_resize))) {
			des_w = width;
			des_h = height;
			double pratio = (double) src_w / (double) src_h;
			double ratio = (double) width / (double) height;
			if (ratio < pratio) {
				des_h = (int) (width / pratio);
			} else {
				des_w = (int) (height * pratio);
			}
			do_resize = true;
		}
		if (sign_text != null && sign_text.trim().length() > 0) {
			do_signature = true;
		}

		if (do_resize || do_signature) {
			// rt_fn stays fn_in if writePicture returns null.
			fn_out = writePicture(fn_out, do_resize, do_signature, des_w, des_h, quality, sign_text, sign_font,
					sign_color, sign_pos);
			if (fn_out != null) {
				rt_fn = fn_out;
			}
		}

		if (img_src != null) {
			img_src.flush();
		}
		if (img_des != null) {
			img_des.flush();
		}
		// These are cleared so the next call cannot pick up this call's image or metadata.
		img_src = null;
		img_des = null;
		meta_src = null;
		return rt_fn;
	}

	private void readPicture(String fn) throws Throwable {
		File file_in = new File(fn);
		javax.imageio.stream.ImageInputStream ins = null;
		javax.imageio.ImageReader reader = null;
		img_src = null;
		meta_src = null;
		try {
			// Read image and metadata
			ins = javax.imageio.ImageIO.createImageInputStream(file_in);
			Iterator<javax.imageio.ImageReader> it_reader = javax.imageio.ImageIO.getImageReaders(ins);
			// The first reader found for the stream content is used. If no reader exists, next()
			// throws NoSuchElementException.
			reader = it_reader.next();
			reader.setInput(ins);
			// The pixels are read before the metadata, so a metadata failure still leaves an image
			// to write. meta_src then stays null.
			img_src = reader.read(0);
			try {
				meta_src = reader.getImageMetadata(0);
			} catch (Exception ex) {
				// On this message, the metadata alone is read again from a stream with a JFIF
				// segment inserted after the first two bytes. The decoded image is kept.
				if (ex.getMessage() != null && ex.getMessage().endsWith("without prior JFIF!")) {
					System.out.println("WARNING: Trying workaround for java bug: " + ex.getMessage() + " / (" + fn + ")");
					// re-read the metadata from a stream with an inserted JFIF segment
					ins.close();
					ins = patch(file_in);
					reader.setInput(ins);
					try {
						meta_src = reader.getImageMetadata(0);
					} catch (Exception ex2) {
						System.out.println("WARNING: Could'nt read metadata: "
								+ ((ex2.getMessage() != null) ? ex2.getMessage() : ex2) + " / (" + fn + ")");
					}
				} else {
					System.out.println("WARNING: Could'nt read metadata: " + ((ex.getMessage() != null) ? ex.getMessage() : ex) + " / (" + fn + ")");
				}
			}
		} catch (Throwable e) {
			throw e;
		} finally {
			if (ins != null) {
				ins.flush();
				ins.close();
			}
			if (reader != null) {
				reader.dispose();
			}
		}
	}

	private String writePicture(String fn, boolean do_resize, boolean do_signature, int w, int h, int quality,
			String sign_text, Font sign_font, Color sign_color, int sign_pos) throws Throwable {
		img_des = null;
		String rt_fn = null;
		javax.imageio.stream.ImageOutputStream ios = null;
		javax.imageio.IIOImage iioim = null;
		javax.imageio.ImageWriter writer = null;
		javax.imageio.plugins.jpeg.JPEGImageWriteParam param = null;
		try {
			ios = javax.imageio.ImageIO.createImageOutputStream(new File(fn));
			Iterator<javax.imageio.ImageWriter> it_writer = javax.imageio.ImageIO.getImageWritersByFormatName("jpeg");
			writer = it_writer.next();
			Graphics2D graphics2D = null;
			if (do_resize) {
				// The source's image type is reused so the drawn copy keeps its colour model.
				img_des = new BufferedImage(w, h, img_src.getType());
				graphics2D = img_des.createGraphics();
				graphics2D.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
				graphics2D.drawImage(img_src, 0, 0, w, h, null);
			} else {
				img_des = img_src;
				graphics2D = img_des.createGraphics();
			}
			if (do_signature) {
				addSignatur(graphics2D, sign_text, sign_font, sign_color, sign_pos, w, h);
			}
			if (meta_src != null) {
				try {
					String native_name = meta_src.getNativeMetadataFormatName();
					Node root = meta_src.getAsTree(native_name);
					// The tree is written back only when updateMetaData reports a change.
					if (updateMetaData(root.getFirstChild())) {
						meta_src.setFromTree(native_name, root);
					}
				} catch (Exception ex) {
					System.out.println("WARNING: Could'nt update JPEG metadata: " + ex.getMessage() + " / (" + fn + ")");
				}
			}
			iioim = new javax.imageio.IIOImage(img_des, null, meta_src);
			writer.setOutput(ios);
			param = new javax.imageio.plugins.jpeg.JPEGImageWriteParam(Locale.getDefault());
			param.setOptimizeHuffmanTables(true);
			param.setCompressionMode(javax.imageio.ImageWriteParam.MODE_EXPLICIT);
			int q = Math.max(0, (Math.min(quality, 100)));
			param.setCompressionQuality((float) q / 100.0f);
			writer.write(null, iioim, param);
			rt_fn = fn;
		} catch (IIOException ex) {
			// The retry uses a fresh param in default compression mode, so the requested quality
			// is not applied.
			if (ex.getMessage() != null && ex.getMessage().startsWith("Quantization table 0x02 was not defined")) {
				System.out.println("WARNING: Trying save invalid picture without compression: " + ex.getMessage() + " / (" + fn + ")");
				param = new javax.imageio.plugins.jpeg.JPEGImageWriteParam(Locale.getDefault());
				param.setOptimizeHuffmanTables(true);
				writer.write(null, iioim, param);
				rt_fn = fn;
			} else {
				throw ex;
			}
		} catch (Throwable e) {
			throw e;
		} finally {
			if (ios != null) {
				ios.flush();
				ios.close();
			}
			if (writer != null) {
				writer.dispose();
			}
			iioim = null;
			param = null;
		}
		return rt_fn;
	}

	/**
	 * If there is no app0JFIF node, one is added at 72 dpi under JPEGvariety, which is created if
	 * absent. If the node exists, its app2ICC child is removed. Returns whether the tree changed.
	 */
	private boolean updateMetaData(Node jpgNode) {
		boolean has_change = false;
		Node jfifNode = getChild(jpgNode, "app0JFIF");
		if (jfifNode == null) {
			Node jpgVarNode = getChild(jpgNode, "JPEGvariety");
			if (jpgVarNode == null) {
				jpgVarNode = new IIOMetadataNode("JPEGvariety");
				jpgNode.appendChild(jpgVarNode);
				has_change = true;
			}
			if (jpgVarNode != null) {
				IIOMetadataNode new_jfifNode = new IIOMetadataNode("app0JFIF");
				new_jfifNode.setAttribute("majorVersion", "1");
				new_jfifNode.setAttribute("minorVersion", "2");
				new_jfifNode.setAttribute("resUnits", "1");
				new_jfifNode.setAttribute("Xdensity", String.valueOf(DEFAULT_META_DPI));
				new_jfifNode.setAttribute("Ydensity", String.valueOf(DEFAULT_META_DPI));
				new_jfifNode.setAttribute("thumbWidth", "0");
				new_jfifNode.setAttribute("thumbHeight", "0");
				jpgVarNode.appendChild(new_jfifNode);
				has_change = true;

			}
		} else {
			// nodes of jfifNode --> app2ICC
			Node app2iccNode = getChild(jfifNode, "app2ICC");
			if (app2iccNode != null) {
				jfifNode.removeChild(app2iccNode);
				has_change = true;
			}
		}
		return has_change;
	}

	/**
	 * Depth-first search through node, its descendants and its later siblings. Returns the first
	 * match in document order, or null. node must not be null.
	 */
	private Node getChild(Node node, String search_name) {
		do {
			if (node.getNodeName().equals(search_name)) {
				return node;
			} else if (node.hasChildNodes()) {
				Node rn = getChild(node.getFirstChild(), search_name);
				if (rn != null) {
					return rn;
				}
			}
		} while ((node = node.getNextSibling()) != null);
		return null;
	}

	private static ImageInputStream patch(File jpeg) throws IOException {
		InputStream in = new FileInputStream(jpeg);
		in = new BufferedInputStream(in);
		in = new PatchInputStream(in);
		return ImageIO.createImageInputStream(in);
	}

	/**
	 * Passes the first two bytes through, then the JFIF table, then the rest of the file.
	 */
	private static class PatchInputStream extends FilterInputStream {

		/**
		 * JFIF APP0 segment inserted after the first two bytes of the image.
		 */
		private static final int[] JFIF = { 255, 224, 0, 16, 74, 70, 73, 70, 0, 1, 2, 0, 0, 1, 0, 1, 0, 0 };

		int position = 0;

		public PatchInputStream(InputStream in) {
			super(in);
		}

		@Override
		public int read() throws IOException {
			int result;
			if (position < 2) {
				// Return image header
				result = in.read();
			} else if (position < 2 + JFIF.length) {
				// Return patch data
				result = JFIF[position - 2];
			} else {
				// Return rest of the original data
				result = in.read();
			}

			// position counts inserted bytes as well, so the table is emitted exactly once.
			position++;

			return result;
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			// Reads go byte by byte through read() so every byte passes the position logic.
			// Returns -1 only when end of stream comes before any byte.
			int max = off + len;
			int bytesread = 0;
			for (int i = off; i < max; i++) {
				int bi = read();
				if (bi != -1) {
					b[i] = (byte) bi;
					bytesread++;
				} else {
					if (bytesread == 0) {
						bytesread = -1;
					}
					break;
				}
			}
			return bytesread;
		}
	}

}
