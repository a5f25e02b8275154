/*
 * Checks that readHTMLUploadParameters takes its values from the form named HTTPUpload on the
 * document-base page and sends them with the next upload. Values set earlier do not survive the
 * read. When the page is missing, the status shows a read error.
 */
package org.obsavel.httpupload;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.TreeMap;

import netscape.javascript.JSObject;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** readHTMLUploadParameters through the JSObject stand-in, which stands in for the page at the document base. */
class ReadHTMLUploadParametersTest {

	@TempDir
	File dir;

	@Test
	void readsTheKeyValuePairsOfTheFormHTTPUploadIntoTheUpload() throws Exception {
		// the stand-in from the class path, not the JDK's module jdk.jsobject
		assertEquals("file", JSObject.class.getResource("JSObject.class").getProtocol());
		File page = new File(dir, "page.html");
		// Only the fields of the form named HTTPUpload, from attribut0 to attribut19, count. The
		// other form's field, a value without =, and attribut20 are skipped, and title=a=b splits
		// at its first =.
		Files.write(page.toPath(), ("<html><body><form name=\"other\"><input name=\"attribut0\" value=\"no=1\"></form>"
				+ "<form name=\"HTTPUpload\"><input type=\"hidden\" name=\"attribut0\" value=\"album=7\">"
				+ "<input name=\"attribut1\" value=\"title=a=b\"><input name=\"attribut2\" value=\"noPair\">"
				+ "<input name=\"attribut19\" value=\"last=x\"><input name=\"attribut20\" value=\"over=1\">"
				+ "</form></body></html>").getBytes(StandardCharsets.UTF_8));
		File file = new File(dir, "a.txt");
		Files.write(file.toPath(), new byte[] { 1 });
		try (TestHttpServer server = new TestHttpServer();
				AppletHost host = AppletHost.start(HTTPUploadTest.params("ISOLanguage", "en", "UploadURL",
						server.url("/upload")), page.toURI().toURL())) {
			// This is set before the read, so its absence below shows that reading replaces
			// earlier parameters.
			host.applet.setHTMLUploadParameter("old", "1");
			host.applet.readHTMLUploadParameters();
			host.addFiles(file);
			host.upload();
			assertEquals("{album=7, last=x, title=a=b}", new TreeMap<>(server.requests.get(0).fields()).toString());

			// With the page gone the read fails, and the error replaces the status.
			page.delete();
			host.applet.readHTMLUploadParameters();
			assertEquals("error on read parameter\n", host.status());
		}
	}
}
