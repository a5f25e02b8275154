/*
 * Drives the upload applet through AppletHost against a TestHttpServer on the loopback, then
 * checks what the server recorded and what the applet shows. Each test starts a host with a
 * parameter map from params, adds files, runs an upload and reads back the requests, the status
 * text, the file list and the error flag. Try-with-resources closes the server and the host after
 * each test. The files sit in a JUnit temporary folder, whose URL also serves as the document
 * base.
 */
package org.obsavel.httpupload;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.JTextArea;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The applet as a page and the browser's plug-in join it, against an HTTP server of the test. */
class HTTPUploadTest {

	@TempDir
	File dir;

	/**
	 * Pairs up alternating keys and values, so params("a", "1", "b", "2") gives {a=1, b=2}. A
	 * repeated key keeps its later value, and an odd count throws on the last key.
	 */
	static Map<String, String> params(String... kv) {
		Map<String, String> m = new HashMap<>();
		for (int i = 0; i < kv.length; i += 2) {
			m.put(kv[i], kv[i + 1]);
		}
		return m;
	}

	/**
	 * Creates any missing parent folders first, so paths such as sub/b.txt can be written.
	 */
	private File file(String path, byte[] data) throws Exception {
		File f = new File(dir, path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), data);
		return f;
	}

	@Test
	void uploadsAFolderWithParametersAuthorizationScriptsAndFinalPage() throws Exception {
		byte[] jpg = new byte[256];
		for (int i = 0; i < jpg.length; i++) {
			jpg[i] = (byte) i;
		}
		file("sub/\u00dcber Gr\u00f6\u00dfe.JPG", jpg);
		file("sub/b.txt", "text".getBytes(StandardCharsets.US_ASCII));
		// a sub-folder the user may not read: listFiles gives null
		File locked = new File(dir, "sub/locked") {
			// Only this object lists null. A plain File for the same path still lists normally,
			// which is why sub swaps it in below.
			public File[] listFiles() {
				return null;
			}
		};
		locked.mkdir();
		File sub = new File(dir, "sub") {
			public File[] listFiles() {
				File[] files = super.listFiles();
				for (int i = 0; i < files.length; i++) {
					// File.equals compares paths, so the real entry for sub/locked is replaced by
					// the object that fails to list.
					files[i] = files[i].equals(locked) ? locked : files[i];
				}
				return files;
			}
		};
		try (TestHttpServer server = new TestHttpServer();
				AppletHost host = AppletHost.start(params("LayoutType", "1", "UploadURL", server.url("/upload"),
						"startScriptURL", server.url("/start"), "finalScriptURL", server.url("/final"),
						"finalBrowserURL", "http://host/done.html|_top", "HTTPAuthUser", "user",
						"HTTPAuthPWCrypt", "c2VjcmV0", "transmitDirectory", "1", "RecursivSelection", "1",
						"safedFilenames", "1", "cancelOnError", "0", "leaveFilesInList", "0"), dir.toURI().toURL())) {
			host.applet.setHTMLUploadParameter("album", "7");
			// The title holds &, =, space, + and %, all of which url-encoding must escape; the
			// assertions expect them back verbatim.
			host.applet.setHTMLUploadParameter("title", "a&b=c d+e%");
			host.addFiles(sub);
			host.upload();

			StringBuilder paths = new StringBuilder();
			Map<String, String> sent = new TreeMap<>();
			for (TestHttpServer.Request r : server.requests) {
				paths.append(r.path).append(' ');
				// Every request, the script calls included, must carry the same Basic header built
				// from HTTPAuthUser and HTTPAuthPWCrypt.
				assertEquals("Basic dXNlcjpzZWNyZXQ=", r.authorization);
				if (r.path.equals("/upload")) {
					// File requests also get CLIENT_DIRECTORY because transmitDirectory is on. The
					// TreeMap sorts the keys, so the comparison does not depend on field order.
					assertEquals("{CLIENT_DIRECTORY=sub, album=7, title=a&b=c d+e%}", new TreeMap<>(r.fields()).toString());
					for (TestHttpServer.Part p : r.parts()) {
						if (p.filename != null) {
							assertEquals("file", p.name);
							sent.put(p.filename, p.text());
						}
					}
				} else {
					// The start and final script requests carry only the HTML parameters.
					assertEquals("{album=7, title=a&b=c d+e%}", new TreeMap<>(r.fields()).toString());
				}
			}
			// One request for each readable file of sub, placed between the two scripts; the
			// locked folder adds none.
			assertEquals("/start /upload /upload /final ", paths.toString());
			// safedFilenames lower-cases the name and spells the umlauts and the sharp s out in
			// ASCII. ISO-8859-1 maps each byte to one char, so all 256 byte values must arrive
			// unchanged.
			assertEquals("{b.txt=text, ueber groesse.jpg=" + new String(jpg, StandardCharsets.ISO_8859_1) + "}",
					sent.toString());
			// With leaveFilesInList 0, the list is emptied after a successful upload.
			assertTrue(host.applet.pa_main.getFileList().isEmpty());
			// The third answer went to the last file request, and its body ends up in the status.
			assertTrue(host.status().contains("answer 3 to /upload"), host.status());
			assertEquals(Arrays.asList("http://host/done.html|_top"), host.shown);
			assertFalse(host.applet.hasUploadError());
		}
	}

	@Test
	void serverErrorIsReportedCancelOnErrorStopsAndFilesCanStayInTheList() throws Exception {
		try (TestHttpServer server = new TestHttpServer();
				AppletHost host = AppletHost.start(params("LayoutType", "2", "UploadURL", server.url("/upload"),
						"startScriptURL", "", "finalScriptURL", "", "finalBrowserURL", "", "cancelOnError", "1",
						"leaveFilesInList", "1"), dir.toURI().toURL())) {
			// Every answer from here on has status 500.
			server.status = 500;
			host.addFiles(file("a.txt", new byte[] { 1 }), file("b.txt", new byte[] { 2 }));
			host.upload();
			// With cancelOnError 1, the run stops after the first failed file, so the second file
			// is never sent.
			assertEquals(1, server.requests.size());
			assertTrue(host.applet.hasUploadError());
			assertTrue(host.status().contains("500"), host.status());

			host.applet.setParameter("cancelOnError", "0");
			server.status = 200;
			host.upload();
			// Both files go again, giving 1 + 2 = 3 requests. The error flag is cleared, and
			// leaveFilesInList 1 keeps both files listed.
			assertEquals(3, server.requests.size());
			assertFalse(host.applet.hasUploadError());
			assertEquals(2, host.applet.pa_main.getFileList().size());
		}
	}

	@Test
	void javaScriptCalls() throws Exception {
		// a server that never answers keeps the first file's transfer running
		try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
				AppletHost host = AppletHost.start(params("LayoutType", "1", "ISOLanguage", "en", "maxFiles", "20",
						"UploadURL", "http://127.0.0.1:" + silent.getLocalPort() + "/up", "startScriptURL", "",
						"finalScriptURL", "", "finalBrowserURL", "", "cancelOnError", "0"), dir.toURI().toURL())) {
			HTTPUpload applet = host.applet;
			applet.setParameter("TextColor", "ff8800");
			// A colour value is stored as # followed by upper-case hex.
			assertEquals("#FF8800", applet.getParameter("TextColor"));
			applet.setParameter("maxFiles", "30");
			// A value that is not a number is rejected and 30 stays, while getDefaultParameter
			// still answers with the start value 20.
			applet.setParameter("maxFiles", "many");
			assertEquals("30", applet.getParameter("maxFiles"));
			assertEquals("20", applet.getDefaultParameter("maxFiles"));

			JButton add = host.component(JButton.class, "Add...");
			applet.setButtonsEnable(false);
			assertFalse(add.isEnabled());
			applet.setButtonsEnable(true);
			assertTrue(add.isEnabled());

			// The escaped \n sent from a script becomes a real line break, and each status call
			// ends its text with one.
			applet.setStatus("a\\nb");
			applet.addStatus("c");
			assertEquals("a\nb\nc\n", host.status());
			applet.setHTMLUploadParameter("", "x");
			// An empty name is refused, and the error replaces the whole status rather than being
			// appended to it.
			assertEquals("error on parameter: =x\n", host.status());

			host.addFiles(file("a.txt", new byte[] { 1 }), file("b.txt", new byte[] { 2 }));
			applet.startTransfer();
			// Polls for up to 200 × 25 ms = 5 s, until the status names the first file.
			for (int i = 0; i < 200 && !host.status().contains("a.txt"); i++) {
				Thread.sleep(25);
			}
			assertTrue(applet.isRunning());
			applet.stopTransfer();
			assertTrue(applet.hasCancel());
			// The transfer is no longer held by the silent socket; the next loop waits up to 400 ×
			// 25 ms = 10 s for it to end.
			silent.close();
			for (int i = 0; i < 400 && applet.isRunning(); i++) {
				Thread.sleep(25);
			}
			assertFalse(applet.isRunning());
			// The cancel took effect before the second file started.
			assertFalse(host.status().contains("b.txt"), host.status());
		}
	}

	@Test
	void layoutsOpenWithTheLanguagesLabelsAndTheColoursGiven() throws Exception {
		// TextColor is given without # and the others with it, so both spellings are covered.
		Color back = new Color(0x336699), text = new Color(0xFFFF00), status = new Color(0xEEEEEE);
		for (String layout : new String[] { "1", "2" }) {
			try (AppletHost host = AppletHost.start(params("LayoutType", layout, "ISOLanguage", "en",
					"BackgroundColor", "#336699", "TextColor", "FFFF00", "StatusColor", "#EEEEEE"), dir.toURI().toURL())) {
				for (String label : new String[] { "Add...", "Remove", "Upload", "Cancel" }) {
					JButton b = host.component(JButton.class, label);
					assertEquals(text, b.getForeground());
					assertEquals(back, b.getBackground());
				}
				assertEquals(back, host.applet.getBackground());
				assertEquals(status, host.component(JTextArea.class, null).getBackground());
				assertEquals(text, host.component(JTextArea.class, null).getForeground());
				if (layout.equals("2")) {
					JTable table = host.component(JTable.class, null);
					assertEquals(status, table.getBackground());
					// The headers are in English because ISOLanguage is en.
					for (int i = 0; i < 3; i++) {
						assertEquals(new String[] { "No", "Filename", "Size" }[i],
								table.getColumnModel().getColumn(i).getHeaderValue());
					}
				}
			}
		}
	}
}
