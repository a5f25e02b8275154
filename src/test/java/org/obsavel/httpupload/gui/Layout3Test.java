/*
 * Drives layout 3, a folder tree beside labels for the chosen folder's files, through Swing events
 * sent on the event thread with invokeAndWait, which returns once the handlers have run. The tests
 * check which folder the tree opens on, how clicks and keys change the selection and the upload
 * button, which client directory goes with each upload, and that a folder whose listing fails
 * shows no labels and keeps the default cursor.
 */
package org.obsavel.httpupload.gui;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Cursor;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JButton;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.obsavel.httpupload.AppletHost;
import org.obsavel.httpupload.Global;
import org.obsavel.httpupload.TestHttpServer;

class Layout3Test {

	@TempDir
	Path base;

	@Test
	void treeSelectsFolderAndUploadsChosenFiles() throws Exception {
		// Two levels below base, so CLIENT_DIRECTORY can show both folder names.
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
			// The tree opens on this folder.
			params.put("lastSelectedDirectory", dir.getPath());
			try (AppletHost host = AppletHost.start(params, new URL(server.url("/")))) {
				FileTree tree = host.component(FileTree.class, null);
				assertEquals(dir, tree.getSelectedFile());
				List<FileLabel> labels = AppletHost.components(host.applet, FileLabel.class);
				// Only the two files get labels; the sub-folder shows in the tree only.
				assertEquals(2, labels.size());

				// the user adds both to the selection with ctrl
				SwingUtilities.invokeAndWait(() -> {
					for (FileLabel fl : labels) {
						// With ctrl held, each click adds its label to the selection instead of
						// replacing it.
						fl.dispatchEvent(new MouseEvent(fl, MouseEvent.MOUSE_CLICKED, 0, InputEvent.CTRL_DOWN_MASK, 5, 5, 1, false));
					}
				});
				// the page's script names the folder the client directories start from
				host.applet.setParameter("lastSelectedDirectory", base.toString());
				host.upload();

				Map<String, String> got = new TreeMap<String, String>();
				for (TestHttpServer.Request r : server.requests) {
					// The file is the last part, and the form fields come before it.
					TestHttpServer.Part file = r.parts().get(r.parts().size() - 1);
					got.put(file.filename, file.text() + "|" + r.fields().get("CLIENT_DIRECTORY"));
				}
				// The client directory is the folder relative to lastSelectedDirectory, with /
				// separators: base/2024/pics becomes 2024/pics.
				assertEquals("{a.txt=aa|2024/pics, b.txt=bbb|2024/pics}", got.toString(), host.status());

				// the tree lists the folder's sub-folder only; choosing it shows its file
				SwingUtilities.invokeAndWait(() -> {
					tree.expandPath(tree.getSelectionPath());
					// The row after the expanded selection is its first child, sub.
					tree.setSelectionRow(tree.getLeadSelectionRow() + 1);
				});
				assertEquals(sub, tree.getSelectedFile());
				assertEquals(1, AppletHost.components(host.applet, FileLabel.class).size());
			}
		}
	}

	@Test
	void ctrlAShiftClickOnTheAnchorAndAnUnreadableFolder() throws Exception {
		for (String name : new String[] { "a.txt", "b.txt", "c.txt" }) {
			Files.write(base.resolve(name), name.getBytes());
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("LayoutType", "3");
		params.put("lastSelectedDirectory", base.toString());
		try (AppletHost host = AppletHost.start(params, base.toUri().toURL())) {
			List<FileLabel> labels = AppletHost.components(host.applet, FileLabel.class);
			JButton upload = host.component(JButton.class, Global.labelUploadButton);
			// Upload stays disabled while no label is selected.
			assertFalse(upload.isEnabled());
			FileLabel a = labels.get(0);
			// Ctrl-A on any label selects all three and enables upload.
			SwingUtilities.invokeAndWait(() -> a.dispatchEvent(
					new KeyEvent(a, KeyEvent.KEY_PRESSED, 0, InputEvent.CTRL_DOWN_MASK, KeyEvent.VK_A, 'a')));
			assertEquals(3, labels.stream().filter(FileLabel::isSelected).count());
			assertTrue(upload.isEnabled());

			// a click, then a shift-click on the same label, selects that label alone
			SwingUtilities.invokeAndWait(() -> {
				a.dispatchEvent(new MouseEvent(a, MouseEvent.MOUSE_CLICKED, 0, 0, 5, 5, 1, false));
				// The plain click sets the anchor, so shift-clicking the anchor spans a range of
				// just one label.
				a.dispatchEvent(new MouseEvent(a, MouseEvent.MOUSE_CLICKED, 0, InputEvent.SHIFT_DOWN_MASK, 5, 5, 1, false));
			});
			assertEquals(1, labels.stream().filter(FileLabel::isSelected).count());
			assertTrue(a.isSelected());

			// a folder whose files cannot be listed shows none
			File locked = new File(base.toFile(), "locked") {
				public File[] listFiles() {
					return null;
				}
			};
			// mkdir makes a real folder, but the tree node below holds this object, whose listing
			// fails.
			locked.mkdir();
			FileTree tree = host.component(FileTree.class, null);
			SwingUtilities.invokeAndWait(() -> tree.setSelectionPath(
					tree.getSelectionPath().pathByAddingChild(new DefaultMutableTreeNode(locked))));
			assertTrue(AppletHost.components(host.applet, FileLabel.class).isEmpty());
			// The cursor is back to the default once the failed listing is over.
			assertEquals(Cursor.DEFAULT_CURSOR, AppletHost.components(host.applet, HTTPUploadPanel03.class).get(0).getCursor().getType());
		}
	}
}
