/*
 * Tests resizing pictures into a bounding box with Image.resizeTo. The helpers write blank RGB
 * pictures of a given format and size to a temporary folder, and read back a file's format name
 * and size through an ImageIO reader. One test resizes a wide JPEG and a tall GIF into a 200x200
 * box and expects JPEG output at the scaled size. The other expects a picture that already fits to
 * be left alone when the last flag is set.
 */
package org.obsavel.image;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ImageTest {

    /**
     * Fails the test at once if ImageIO has no writer for the format, because write then returns
     * false instead of throwing.
     */
    static String make(File dir, String name, String format, int w, int h) throws Exception {
        File f = new File(dir, name);
        assertTrue(ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), format, f));
        return f.getPath();
    }

    /**
     * Returns the format name and the size of the first image, as reported by the first reader
     * that accepts the stream.
     */
    static String format(String fn) throws Exception {
        try (ImageInputStream in = ImageIO.createImageInputStream(new File(fn))) {
            ImageReader r = ImageIO.getImageReaders(in).next();
            r.setInput(in);
            return r.getFormatName() + " " + r.getWidth(0) + "x" + r.getHeight(0);
        }
    }

    @Test
    void resizesJpegAndGifIntoBoxAsJpeg(@TempDir File dir) throws Exception {
        String out = new File(dir, "out.jpg").getPath();
        Image image = new Image();
        // For 400x100 in a 200x200 box, the width limits the scale to 0.5, giving 200x50. resizeTo
        // returns the output path when it writes a file.
        assertEquals(out, image.resizeTo(make(dir, "wide.jpg", "jpg", 400, 100), out, 200, 200, 85, false));
        assertEquals("JPEG 200x50", format(out));
        assertEquals(out, image.resizeTo(make(dir, "tall.gif", "gif", 100, 400), out, 200, 200, 85, true));
        assertEquals("JPEG 50x200", format(out));
    }

    @Test
    void onlyMinResizeLeavesSmallPicture(@TempDir File dir) throws Exception {
        String in = make(dir, "small.jpg", "jpg", 50, 40);
        File out = new File(dir, "out.jpg");
        // 50x40 already fits the box, so with the flag set the input path comes back and no output
        // file is created.
        assertEquals(in, new Image().resizeTo(in, out.getPath(), 200, 200, 85, true));
        assertFalse(out.exists());
    }
}
