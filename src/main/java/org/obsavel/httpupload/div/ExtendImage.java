/*
 * Scales, turns upright and signs pictures like BasicImage, but writes JPEG with ImageIO and
 * carries the source's image metadata into the new file. readPicture fills the fields img_src and
 * meta_src. writePicture draws into img_des, adjusts the metadata tree and writes it.
 * clearPictures empties all three fields. Each public method runs these in that order, so the
 * fields hold one picture's state across the calls and one instance must not work on two pictures
 * at the same time. For sources whose metadata fails to read for lack of a JFIF segment,
 * PatchInputStream supplies a stream with one inserted.
 */
package org.obsavel.httpupload.div;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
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

public class ExtendImage extends BasicImage {

	/**
	 * Default meta-data resolution.
	 */
	private static final int DEFAULT_META_DPI = 72;

	/**
	 * Decoded source, set by readPicture; writePicture draws from it or, without a redraw, signs
	 * it in place.
	 */
	private BufferedImage img_src = null;

	private BufferedImage img_des = null;

	/**
	 * Native JPEG metadata of the source, or null when it could not be read; then the picture is
	 * written without the source's metadata.
	 */
	private IIOMetadata meta_src = null;

	public String resizeWithMetadata(String fn_in, String fn_out, int width, int height, int quality,
			boolean only_min_resize) throws Throwable {
		return resizeWithMetadata(fn_in, fn_out, width, height, quality, only_min_resize, null, null, null, 0);
	}

	/**
	 * Same decisions as BasicImage.resize, but through readPicture and writePicture so metadata is
	 * kept; returns fn_out only when writePicture returns a name.
	 */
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
		int[] des = fitSize(src_w, src_h, width, height, only_min_resize);
		if (des != null) {
			des_w = des[0];
			des_h = des[1];
			do_resize = true;
		}
		if (sign_text != null && sign_text.trim().length() > 0) {
			do_signature = true;
		}

		// No rotation and no Signature object are passed here, so writePicture draws sign_text.
		if (do_resize || do_signature) {
			fn_out = writePicture(fn_out, do_resize, do_signature, des_w, des_h, quality, sign_text, sign_font,
					sign_color, sign_pos, 0, null);
			if (fn_out != null) {
				rt_fn = fn_out;
			}
		}

		clearPictures();
		return rt_fn;
	}

	/**
	 * Flushes both images and drops all three references so the next picture starts clean; when
	 * img_des is img_src the same image is flushed twice.
	 */
	private void clearPictures() {
		if (img_src != null) {
			img_src.flush();
		}
		if (img_des != null) {
			img_des.flush();
		}
		img_src = null;
		img_des = null;
		meta_src = null;
	}

	/**
	 * Like resizeWithMetadata, but resizes only when resize is set, draws the signature's text
	 * and/or picture, and with auto_rotate turns the picture upright from its EXIF orientation.
	 */
	public String manipulateWithMetadata(String fn_in, String fn_out, int width, int height, int quality,
			boolean resize, boolean only_min_resize, boolean auto_rotate, Signature signature) throws Throwable {
		String rt_fn = fn_in;
		readPicture(fn_in);
		// 1 means no turn, and it stays 1 when auto_rotate is off, metadata is missing, or reading
		// the orientation fails.
		int orientation = 1;
		if (auto_rotate && meta_src != null) {
			try {
				orientation = exifOrientation(meta_src.getAsTree(meta_src.getNativeMetadataFormatName()), false);
			} catch (Exception ex) {
				System.out.println("WARNING: Could'nt read EXIF orientation: " + ex.getMessage() + " / (" + fn_in + ")");
			}
		}
		// clockwise degrees that turn the picture upright
		int rotation = (orientation == 3) ? 180 : (orientation == 6) ? 90 : (orientation == 8) ? 270 : 0;
		// The upright picture is what gets fitted into width x height.
		int des_w = (rotation % 180 == 0) ? img_src.getWidth() : img_src.getHeight();
		int des_h = (rotation % 180 == 0) ? img_src.getHeight() : img_src.getWidth();
		// The upright size is what gets fitted, e.g. a 4000x3000 source with orientation 6 counts
		// as 3000x4000 and fits a 1000x1000 box as 750x1000.
		int[] des = resize ? fitSize(des_w, des_h, width, height, only_min_resize) : null;
		if (des != null) {
			des_w = des[0];
			des_h = des[1];
		}
		boolean do_signature = signature != null && signature.isValidSignature();

		// Any rotation forces the redraw path, because only writePicture's do_resize branch turns
		// the picture; without scaling, w x h is then just the turned source size.
		if (des != null || rotation != 0 || do_signature) {
			fn_out = writePicture(fn_out, des != null || rotation != 0, do_signature, des_w, des_h, quality, null, null,
					null, 0, rotation, signature);
			if (fn_out != null) {
				rt_fn = fn_out;
			}
		}

		clearPictures();
		return rt_fn;
	}

	/**
	 * Uses the first ImageIO reader offered for the stream. The image is read before the metadata,
	 * so a metadata failure loses only the metadata, never the picture.
	 */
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
			reader = it_reader.next();
			reader.setInput(ins);
			img_src = reader.read(0);
			try {
				meta_src = reader.getImageMetadata(0);
			} catch (Exception ex) {
				// Only a reader message ending this way starts the retry; any other metadata error
				// is logged and meta_src stays null.
				if (ex.getMessage() != null && ex.getMessage().endsWith("without prior JFIF!")) {
					System.out.println("WARNING: Trying workaround for java bug: " + ex.getMessage() + " / (" + fn + ")");
					// re-read the metadata from a stream with an inserted JFIF segment
					ins.close();
					ins = patch(file_in);
					// The same reader is pointed at the patched stream and asked again for image
					// 0's metadata; the image read earlier is kept.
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
			// Closes whichever stream is current, the patched one after a retry, and disposes the
			// reader on success and failure alike.
			if (ins != null) {
				ins.flush();
				ins.close();
			}
			if (reader != null) {
				reader.dispose();
			}
		}
	}

	/**
	 * With do_resize the picture is drawn anew at w x h, turned clockwise by rotation degrees (0,
	 * 90, 180 or 270); w x h is the turned size. A signature, when given, is drawn instead of
	 * sign_text.
	 */
	private String writePicture(String fn, boolean do_resize, boolean do_signature, int w, int h, int quality,
			String sign_text, Font sign_font, Color sign_color, int sign_pos, int rotation, Signature signature)
			throws Throwable {
		img_des = null;
		String rt_fn = null;
		javax.imageio.stream.ImageOutputStream ios = null;
		javax.imageio.IIOImage iioim = null;
		javax.imageio.ImageWriter writer = null;
		javax.imageio.plugins.jpeg.JPEGImageWriteParam param = null;
		try {
			// an existing file is replaced, not written over from its start
			new File(fn).delete();
			ios = javax.imageio.ImageIO.createImageOutputStream(new File(fn));
			// Takes the first registered JPEG writer.
			Iterator<javax.imageio.ImageWriter> it_writer = javax.imageio.ImageIO.getImageWritersByFormatName("jpeg");
			writer = it_writer.next();
			Graphics2D graphics2D = null;
			if (do_resize) {
				// The source's image type is reused so the drawn copy keeps its colour model; a custom
				// type, e.g. 16 bits a sample, has no such constant and is drawn as RGB.
				img_des = new BufferedImage(w, h, (img_src.getType() == BufferedImage.TYPE_CUSTOM) ? BufferedImage.TYPE_INT_RGB : img_src.getType());
				graphics2D = img_des.createGraphics();
				graphics2D.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
				AffineTransform at = graphics2D.getTransform();
				// moves the turned picture's corner back to 0,0
				graphics2D.translate((rotation == 90 || rotation == 180) ? w : 0, (rotation == 180 || rotation == 270) ? h : 0);
				// E.g. rotation 90 with w x h 750x1000: translate(750, 0), then a clockwise
				// quarter turn, and the source drawn at 1000x750 fills 0..750 by 0..1000.
				graphics2D.rotate(Math.toRadians(rotation));
				// The source is drawn in the turned coordinate system at its unturned size, so
				// width and height swap for 90 and 270.
				if (rotation % 180 == 0) {
					graphics2D.drawImage(img_src, 0, 0, w, h, null);
				} else {
					graphics2D.drawImage(img_src, 0, 0, h, w, null);
				}
				// The saved transform is restored so the signature is drawn unturned, in the
				// upright picture's coordinates.
				graphics2D.setTransform(at);
			} else {
				img_des = img_src;
				graphics2D = img_des.createGraphics();
			}
			// A Signature object takes precedence over sign_text; each public method passes only
			// one of them.
			if (do_signature) {
				if (signature != null) {
					addSignatur(graphics2D, signature, w, h);
				} else {
					addSignatur(graphics2D, sign_text, sign_font, sign_color, sign_pos, w, h);
				}
			}
			if (meta_src != null) {
				try {
					String native_name = meta_src.getNativeMetadataFormatName();
					Node root = meta_src.getAsTree(native_name);
					// updateMetaData gets the root's first child, and getChild walks that node's
					// siblings and their subtrees, so app0JFIF is found wherever it sits.
					// exifOrientation is then called with true only after a rotation, and setting
					// an orientation already at 1 needs no write-back.
					boolean has_change = updateMetaData(root.getFirstChild());
					// The picture is upright now, so viewers must not turn it again.
					if (rotation != 0 && exifOrientation(root, true) != 1) {
						has_change = true;
					}
					// The tree is written back only when it changed.
					if (has_change) {
						meta_src.setFromTree(native_name, root);
					}
				} catch (Exception ex) {
					// A metadata error is logged, and the picture is still written with meta_src
					// as it stands.
					System.out.println("WARNING: Could'nt update JPEG metadata: " + ex.getMessage() + " / (" + fn + ")");
				}
			}
			// The source metadata is passed with the image to the writer.
			iioim = new javax.imageio.IIOImage(img_des, null, meta_src);
			writer.setOutput(ios);
			param = new javax.imageio.plugins.jpeg.JPEGImageWriteParam(Locale.getDefault());
			param.setOptimizeHuffmanTables(true);
			param.setCompressionMode(javax.imageio.ImageWriteParam.MODE_EXPLICIT);
			// Quality is clamped to 0..100 and given as 0.0..1.0, e.g. 85 gives 0.85.
			// MODE_EXPLICIT must be set before setCompressionQuality is accepted.
			int q = Math.max(0, (Math.min(quality, 100)));
			param.setCompressionQuality((float) q / 100.0f);
			writer.write(null, iioim, param);
			rt_fn = fn;
		} catch (IIOException ex) {
			// For this one writer error the write is retried with a fresh param in default
			// compression mode, so the requested quality is not applied; other IIOExceptions are
			// rethrown.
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
			// Closes the stream and disposes the writer on every path, including a failed retry.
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
	 * Returns whether the tree changed. With no app0JFIF segment, one is appended under
	 * JPEGvariety, which is created if absent, with DEFAULT_META_DPI in both axes. When app0JFIF
	 * exists, an app2ICC child found under it is removed instead.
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
	 * The orientation (tag 0x0112 of IFD0) in the APP1 Exif segment of a native JPEG metadata
	 * tree, or 1 when there is none. With upright, the segment's orientation is set to 1.
	 */
	private int exifOrientation(Node root, boolean upright) {
		Node seq = getChild(root, "markerSequence");
		for (Node n = (seq != null) ? seq.getFirstChild() : null; n != null; n = n.getNextSibling()) {
			// Only unknown marker nodes with MarkerTag 225 (APP1) are examined; their segment
			// bytes are the node's user object.
			if (!n.getNodeName().equals("unknown") || !((IIOMetadataNode) n).getAttribute("MarkerTag").equals("225")) {
				continue;
			}
			byte[] d = (byte[]) ((IIOMetadataNode) n).getUserObject();
			// Segments under 14 bytes or without the Exif header are skipped, and the search moves
			// on to the next APP1.
			if (d.length < 14 || !new String(d, 0, 6, StandardCharsets.ISO_8859_1).equals("Exif\0\0")) {
				continue;
			}
			// The TIFF header follows at 6: "II" (little endian) or "MM", 42, offset of IFD0.
			boolean le = (d[6] == 'I');
			// Offsets inside the TIFF data count from byte 6, e.g. an IFD0 offset of 8 puts the
			// entry count at d[14].
			int ifd = 6 + exifInt(d, 10, 4, le);
			for (int i = 0, cnt = exifInt(d, ifd, 2, le); i < cnt; i++) {
				// entries of 12 bytes: tag, type, count, value (a SHORT in its first two bytes)
				int e = ifd + 2 + i * 12;
				if (exifInt(d, e, 2, le) == 0x0112) {
					// With upright, the value is set to 1 in the segment's byte order: 01 00 for
					// II, 00 01 for MM. The search stops at the first 0x0112 entry.
					int orientation = exifInt(d, e + 8, 2, le);
					if (upright) {
						d[e + 8] = (byte) (le ? 1 : 0);
						d[e + 9] = (byte) (le ? 0 : 1);
					}
					return orientation;
				}
			}
		}
		// No Exif segment and no 0x0112 entry both give 1, so the picture is not turned.
		return 1;
	}

	/**
	 * Reads len bytes at off as an unsigned number, little-endian when le is set; e.g. bytes 12 01
	 * give 0x0112 with le and 0x1201 without.
	 */
	private static int exifInt(byte[] d, int off, int len, boolean le) {
		int v = 0;
		for (int i = 0; i < len; i++) {
			v = (v << 8) | (d[le ? off + len - 1 - i : off + i] & 0xff);
		}
		return v;
	}

	/**
	 * Depth-first search through node's subtree, then each following sibling and its subtree;
	 * returns the first node with that name, or null. node must not be null.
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

	/**
	 * Wraps the file in PatchInputStream so the reader sees the JFIF segment right after the
	 * file's first two bytes.
	 */
	private static ImageInputStream patch(File jpeg) throws IOException {
		InputStream in = new FileInputStream(jpeg);
		in = new BufferedInputStream(in);
		in = new PatchInputStream(in);
		return ImageIO.createImageInputStream(in);
	}

	/**
	 * Splices the JFIF array into the byte stream. Only the two read methods shown are overridden,
	 * and both go through position.
	 */
	private static class PatchInputStream extends FilterInputStream {

		/**
		 * JFIF APP0 segment inserted after the first two bytes of the image.
		 */
		private static final int[] JFIF = { 255, 224, 0, 16, 74, 70, 73, 70, 0, 1, 2, 0, 0, 1, 0, 1, 0, 0 };

		/**
		 * Count of bytes handed out so far. Below 2 the file is read, up to 2 + JFIF.length the
		 * array is read, and the file is read after that; it also grows on a -1 at the end of the
		 * stream.
		 */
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

			position++;

			return result;
		}

		@Override
		public int read(byte[] b, int off, int len) throws IOException {
			// Bulk reads go byte by byte through read() so the insertion applies. It returns -1
			// only when no byte was read, and otherwise the number read before the end.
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
