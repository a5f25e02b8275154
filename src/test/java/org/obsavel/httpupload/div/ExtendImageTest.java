/*
 * Exercises ExtendImage's manipulate and manipulateWithMetadata on pictures drawn in the test:
 * scaling into a box, skipping needless work, turning by the Exif orientation and drawing a
 * Signature. Each returns the output path when it wrote a new file and the source path when it
 * left the file alone, so each assertion on the return value shows which case was taken. Results
 * are read back with ImageIO and judged by size and by pixel colours within a tolerance.
 */
package org.obsavel.httpupload.div;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ComponentColorModel;
import java.awt.image.DataBuffer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ExtendImageTest {

	@TempDir
	Path dir;
	ExtendImage img = new ExtendImage();

	/** a picture, left half red and right half blue, as a file of that format */
	String picture(String name, int w, int h, String format, int type) throws Exception {
		BufferedImage bi = new BufferedImage(w, h, type);
		Graphics2D g = bi.createGraphics();
		g.setColor(Color.RED);
		g.fillRect(0, 0, w / 2, h);
		g.setColor(Color.BLUE);
		g.fillRect(w / 2, 0, w, h);
		File f = dir.resolve(name).toFile();
		ImageIO.write(bi, format, f);
		return f.getPath();
	}

	String out() {
		return dir.resolve("out.jpg").toString();
	}

	static BufferedImage read(String fn) throws Exception {
		return ImageIO.read(new File(fn));
	}

	static String size(String fn) throws Exception {
		BufferedImage bi = read(fn);
		return bi.getWidth() + "x" + bi.getHeight();
	}

	/**
	 * A tolerance of 40 on each channel absorbs JPEG artefacts.
	 */
	static boolean near(int rgb, int r, int g, int b) {
		Color c = new Color(rgb);
		return Math.abs(c.getRed() - r) < 40 && Math.abs(c.getGreen() - g) < 40 && Math.abs(c.getBlue() - b) < 40;
	}

	@Test
	void resizeFitsTheBoxKeepingTheRatio() throws Throwable {
		String big = picture("big.jpg", 400, 200, "jpeg", BufferedImage.TYPE_INT_RGB);
		String small = picture("small.jpg", 50, 40, "jpeg", BufferedImage.TYPE_INT_RGB);
		// Scale min(100/400, 100/200) = 0.25 turns 400x200 into 100x50.
		assertEquals(out(), img.manipulateWithMetadata(big, out(), 100, 100, 80, true, true, false, null));
		assertEquals("100x50", size(out()));
		// 50x40 already fits, and with the seventh flag true it is not enlarged, so the source
		// comes back.
		assertEquals(small, img.manipulateWithMetadata(small, out(), 100, 100, 80, true, true, false, null));
		// With that flag false, scale min(100/50, 100/40) = 2 gives 100x80.
		assertEquals(out(), img.manipulateWithMetadata(small, out(), 100, 100, 80, true, false, false, null));
		assertEquals("100x80", size(out()));
		// Scaling is off and the file has no Exif orientation, so there is nothing to write.
		assertEquals(big, img.manipulateWithMetadata(big, out(), 100, 100, 80, false, true, true, null));
		// 16 bits a sample: a picture of a custom image type
		ComponentColorModel cm = new ComponentColorModel(ColorSpace.getInstance(ColorSpace.CS_sRGB), false, false,
				Transparency.OPAQUE, DataBuffer.TYPE_USHORT);
		File deep = dir.resolve("deep.png").toFile();
		ImageIO.write(new BufferedImage(cm, cm.createCompatibleWritableRaster(400, 200), false, null), "png", deep);
		assertEquals(out(), img.manipulateWithMetadata(deep.getPath(), out(), 100, 100, 80, true, true, false, null));
		assertEquals("100x50", size(out()));

		// manipulate, without metadata: the same rules on a PNG with alpha
		String png = picture("big.png", 400, 200, "png", BufferedImage.TYPE_INT_ARGB);
		String png_small = picture("small.png", 50, 40, "png", BufferedImage.TYPE_INT_ARGB);
		// manipulate has no rotation flag, and the same rules hold for a PNG with alpha.
		assertEquals(out(), img.manipulate(png, out(), 100, 100, 80, true, true, null));
		assertEquals("100x50", size(out()));
		assertEquals(png_small, img.manipulate(png_small, out(), 100, 100, 80, true, true, null));
		assertEquals(png, img.manipulate(png, out(), 100, 100, 80, false, true, null));

		Files.write(dir.resolve("no.jpg"), "no picture".getBytes());
		// An unreadable source throws instead of returning a path.
		assertThrows(Throwable.class, () -> img.manipulateWithMetadata(dir + "/no.jpg", out(), 9, 9, 80, true, true, true, null));
		assertThrows(Throwable.class, () -> img.manipulate(dir + "/no.jpg", out(), 9, 9, 80, true, true, null));
	}

	@Test
	void autoRotateTurnsUprightAndWritesOrientation1() throws Throwable {
		byte[] jpg = Files.readAllBytes(new File(picture("rot.jpg", 80, 40, "jpeg", BufferedImage.TYPE_INT_RGB)).toPath());
		for (ByteOrder order : new ByteOrder[] { ByteOrder.BIG_ENDIAN, ByteOrder.LITTLE_ENDIAN }) {
			// The big-endian file gets 6 and the little-endian one gets 8, covering both byte
			// orders and both turns.
			int orientation = (order == ByteOrder.BIG_ENDIAN) ? 6 : 8;
			// APP1 Exif with IFD0 holding only the orientation, after the JFIF segment
			ByteBuffer seg = ByteBuffer.allocate(36).order(order);
			seg.put(new byte[] { (byte) 0xFF, (byte) 0xE1, 0, 34, 'E', 'x', 'i', 'f', 0, 0 });
			seg.put((order == ByteOrder.BIG_ENDIAN ? "MM" : "II").getBytes()).putShort((short) 42).putInt(8);
			// The entry is tag 0x112, type 3 (SHORT), count 1; its value fills the first two bytes
			// of the four-byte field, and the rest stays zero.
			seg.putShort((short) 1).putShort((short) 0x112).putShort((short) 3).putInt(1).putShort((short) orientation);
			// Bytes 4 and 5 hold the length of the segment after SOI. Its end is 2 for SOI plus 2
			// for the marker plus that length, which is 4 plus the length.
			int pos = 4 + ((jpg[4] & 0xFF) << 8 | (jpg[5] & 0xFF));
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			bos.write(jpg, 0, pos);
			bos.write(seg.array());
			bos.write(jpg, pos, jpg.length - pos);
			Path src = dir.resolve("exif" + orientation + ".jpg");
			Files.write(src, bos.toByteArray());

			// With no scaling, no rotation and no signature, the file is left alone.
			assertEquals(src.toString(), img.manipulateWithMetadata(src.toString(), out(), 0, 0, 90, false, true, false, null));
			// Turned upright, 80x40 becomes 40x80, and scale 0.5 fits it into 40x40 as 20x40.
			assertEquals(out(), img.manipulateWithMetadata(src.toString(), out(), 40, 40, 90, true, true, true, null));
			// the upright 40x80 is what fits into the box; red was left, so 6 puts it on top, 8 below
			BufferedImage res = read(out());
			assertEquals("20x40", res.getWidth() + "x" + res.getHeight());
			assertTrue(near(res.getRGB(10, 5), orientation == 6 ? 255 : 0, 0, orientation == 6 ? 0 : 255));
			assertTrue(near(res.getRGB(10, 34), orientation == 6 ? 0 : 255, 0, orientation == 6 ? 255 : 0));
			byte[] written = Files.readAllBytes(new File(out()).toPath());
			int exif = new String(written, StandardCharsets.ISO_8859_1).indexOf("Exif\0\0");
			// From "Exif\0\0", 6 + 8 TIFF header + 2 count + 2 tag + 2 type + 4 count = 24 reaches
			// the orientation value, read in the source's byte order.
			assertEquals(1, ByteBuffer.wrap(written).order(order).getShort(exif + 24));
		}
	}

	@Test
	void signatureIsDrawnAtItsPosition() throws Throwable {
		BufferedImage white = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
		white.createGraphics().fillRect(0, 0, 200, 100);
		String src = dir.resolve("white.jpg").toString();
		ImageIO.write(white, "jpeg", new File(src));
		BufferedImage red = new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = red.createGraphics();
		g.setColor(Color.RED);
		g.fillRect(0, 0, 30, 20);

		Signature text = new Signature(null, "WWW", new Font(Font.SANS_SERIF, Font.BOLD, 30), Color.RED,
				Signature.Position.BOTTOM_RIGHT, 100.0f);
		assertEquals(out(), img.manipulateWithMetadata(src, out(), 100, 100, 80, false, true, false, text));
		BufferedImage res = read(out());
		int red_br = 0, red_tl = 0;
		// Counts red pixels in the bottom-right and top-left quarters of the 200x100 result.
		for (int x = 0; x < 100; x++) {
			for (int y = 0; y < 50; y++) {
				red_br += near(res.getRGB(100 + x, 50 + y), 255, 0, 0) ? 1 : 0;
				red_tl += near(res.getRGB(x, y), 255, 0, 0) ? 1 : 0;
			}
		}
		assertTrue(red_br > 100, "red pixels " + red_br);
		assertEquals(0, red_tl);

		// the picture sits 10 pixels off the right and bottom edges: x 160..190, y 70..90
		Signature pic = new Signature(red, "", null, null, Signature.Position.BOTTOM_RIGHT, 100.0f);
		// The signature alone makes the method write a new file, even without scaling or rotation.
		assertEquals(out(), img.manipulateWithMetadata(src, out(), 0, 0, 90, false, true, false, pic));
		res = read(out());
		// (175,80) lies inside the picture, (195,95) in the 10-pixel margin, and (155,65) above
		// and to the left of it.
		assertTrue(near(res.getRGB(175, 80), 255, 0, 0));
		assertTrue(near(res.getRGB(195, 95), 255, 255, 255));
		assertTrue(near(res.getRGB(155, 65), 255, 255, 255));
		assertTrue(near(res.getRGB(5, 5), 255, 255, 255));

		Signature half = new Signature(red, "", null, null, Signature.Position.BOTTOM_RIGHT, 50.0f);
		assertEquals(out(), img.manipulate(src, out(), 0, 0, 90, false, true, half));
		res = read(out());
		// At 50 opacity over white, each channel lands halfway: (255+255)/2 for red and (0+255)/2
		// ≈ 128 for green and blue.
		assertTrue(near(res.getRGB(175, 80), 255, 128, 128));
		assertTrue(near(res.getRGB(5, 5), 255, 255, 255));
	}
}
