/*
 * Uploads a JPEG with resizeImage on and checks three things: the server gets a scaled copy that
 * ends cleanly, the user's own file stays byte for byte, and the work copy is gone afterwards.
 * Both system properties are set before the host starts, so that Global takes the test's temporary
 * folder as WORK_DIR.
 */
package org.obsavel.httpupload;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ResizeUploadTest {

	@TempDir
	Path dir;

	@Test
	void uploadsTheResizedJpegAndKeepsThePictureChosenFromHome() throws Exception {
		// Global.WORK_DIR, where the resized copy is written, is java.io.tmpdir when Global loads;
		// a larger file of the copy's name is there already
		File home = Files.createDirectories(dir.resolve("home")).toFile();
		// Points home at the test folder, so the picture counts as chosen from home.
		System.setProperty("user.home", home.getPath());
		File work = Files.createDirectories(dir.resolve("tmp")).toFile();
		System.setProperty("java.io.tmpdir", work.getPath());
		// The 100000 zero bytes are longer than the resized JPEG, so any leftover tail would show
		// up in the upload.
		Files.write(new File(work, "pic.jpg").toPath(), new byte[100000]);
		File pic = new File(home, "pic.jpg");
		// 400x200 fitted into 100x100 keeps the 2:1 ratio and gives 100x50.
		ImageIO.write(new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB), "jpeg", pic);
		byte[] original = Files.readAllBytes(pic.toPath());

		try (TestHttpServer server = new TestHttpServer()) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("UploadURL", server.url("/upload"));
			params.put("resizeImage", "true");
			params.put("resizeImageWidth", "100");
			params.put("resizeImageHeight", "100");
			try (AppletHost host = AppletHost.start(params, new URL(server.url("/page.html")))) {
				host.addFiles(pic);
				host.upload();
			}
			assertEquals(1, server.requests.size());
			// The part that carries a file name is the picture; the form fields come without one.
			TestHttpServer.Part file = null;
			for (TestHttpServer.Part p : server.requests.get(0).parts()) {
				if (p.filename != null) {
					file = p;
				}
			}
			assertEquals("pic.jpg", file.filename);
			BufferedImage sent = ImageIO.read(new ByteArrayInputStream(file.data));
			assertEquals("100x50", sent.getWidth() + "x" + sent.getHeight());
			// the JPEG ends with its end-of-image marker, not with the older file's tail
			assertEquals("ffd9", String.format("%02x%02x", file.data[file.data.length - 2], file.data[file.data.length - 1]));
		}
		assertTrue(pic.isFile());
		assertArrayEquals(original, Files.readAllBytes(pic.toPath()));
		assertEquals(work.getPath(), Global.WORK_DIR);
		// Neither the resized copy nor the larger file that shared its name remains in the work
		// folder.
		assertFalse(new File(work, "pic.jpg").exists());
	}
}
