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
	void uploadsTheResizedJpegAndRemovesTheTemporaryFile() throws Exception {
		// Global.WORK_DIR, where the resized copy is written, is user.home when Global loads
		File home = Files.createDirectories(dir.resolve("home")).toFile();
		System.setProperty("user.home", home.getPath());
		File pic = Files.createDirectories(dir.resolve("pics")).resolve("pic.jpg").toFile();
		ImageIO.write(new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB), "jpeg", pic);
		long length = pic.length();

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
			TestHttpServer.Part file = null;
			for (TestHttpServer.Part p : server.requests.get(0).parts()) {
				if (p.filename != null) {
					file = p;
				}
			}
			assertEquals("pic.jpg", file.filename);
			BufferedImage sent = ImageIO.read(new ByteArrayInputStream(file.data));
			assertEquals("100x50", sent.getWidth() + "x" + sent.getHeight());
		}
		assertEquals(home.getPath(), Global.WORK_DIR);
		assertFalse(new File(home, "pic.jpg").exists());
		assertEquals(length, pic.length());
	}
}
