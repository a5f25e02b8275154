package org.obsavel.httpupload.gui;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.obsavel.httpupload.AppletHost;
import org.obsavel.httpupload.TestHttpServer;

class Layout3Test {

	@TempDir
	Path base;

	@Test
	void treeSelectsFolderAndUploadsChosenFiles() throws Exception {
		File dir = base.resolve("2024").resolve("pics").toFile();
		File sub = new File(dir, "sub");
		sub.mkdirs();
		Files.write(new File(dir, "a.txt").toPath(), "aa".getBytes());
		Files.write(new File(dir, "b.txt").toPath(), "bbb".getBytes());
		Files.write(new File(sub, "c.txt").toPath(), "c".getBytes());

		try (TestHttpServer server = new TestHttpServer()) {
			Map<String, String> params = new HashMap<String, String>();
			params.put("LayoutType", "3");
			params.put("UploadURL", server.url("/upload"));
			params.put("transmitDirectory", "true");
			params.put("lastSelectedDirectory", dir.getPath());
			try (AppletHost host = AppletHost.start(params, new URL(server.url("/")))) {
				FileTree tree = host.component(FileTree.class, null);
				assertEquals(dir, tree.getSelectedFile());
				List<FileLabel> labels = AppletHost.components(host.applet, FileLabel.class);
				assertEquals(2, labels.size());

				// the user adds both to the selection with ctrl
				SwingUtilities.invokeAndWait(() -> {
					for (FileLabel fl : labels) {
						fl.dispatchEvent(new MouseEvent(fl, MouseEvent.MOUSE_CLICKED, 0, InputEvent.CTRL_DOWN_MASK, 5, 5, 1, false));
					}
				});
				// the page's script names the folder the client directories start from
				host.applet.setParameter("lastSelectedDirectory", base.toString());
				host.upload();

				Map<String, String> got = new TreeMap<String, String>();
				for (TestHttpServer.Request r : server.requests) {
					TestHttpServer.Part file = r.parts().get(r.parts().size() - 1);
					got.put(file.filename, file.text() + "|" + r.fields().get("CLIENT_DIRECTORY"));
				}
				assertEquals("{a.txt=aa|2024/pics, b.txt=bbb|2024/pics}", got.toString(), host.status());

				// the tree lists the folder's sub-folder only; choosing it shows its file
				SwingUtilities.invokeAndWait(() -> {
					tree.expandPath(tree.getSelectionPath());
					tree.setSelectionRow(tree.getLeadSelectionRow() + 1);
				});
				assertEquals(sub, tree.getSelectedFile());
				assertEquals(1, AppletHost.components(host.applet, FileLabel.class).size());
			}
		}
	}
}
