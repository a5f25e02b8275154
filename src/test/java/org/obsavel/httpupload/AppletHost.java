/*
 * Runs HTTPUpload in a JFrame and lets tests drive it as a user would. addFiles clicks the add
 * button and fills in the modal file chooser. upload starts the transfer from the test thread and
 * joins its threads. status reads the status area, and component and components search the
 * component tree by type and by button text. Swing work goes through invokeAndWait or invokeLater.
 * close stops and destroys the applet on the event thread, so a try-with-resources block ends each
 * run.
 */
package org.obsavel.httpupload;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Component;
import java.awt.Container;
import java.awt.Image;
import java.awt.Window;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * The tests' host of the applet, as a browser's Java plug-in joins it: an AppletStub and
 * AppletContext giving the page's parameters and recording showDocument, the applet in a window
 * (under Xvfb), init() and start().
 */
public class AppletHost implements AppletStub, AppletContext, AutoCloseable {

	public final HTTPUpload applet = new HTTPUpload();
	/** showDocument calls as "url|target" */
	public final List<String> shown = Collections.synchronizedList(new ArrayList<String>());
	private final Map<String, String> params;
	private final URL documentBase;
	private JFrame frame;

	/**
	 * The map is kept as given; getParameter yields null for any name it lacks.
	 */
	public AppletHost(Map<String, String> params, URL documentBase) {
		this.params = params;
		this.documentBase = documentBase;
	}

	/** starts the applet with the page's parameters */
	public static AppletHost start(Map<String, String> params, URL documentBase) throws Exception {
		AppletHost host = new AppletHost(params, documentBase);
		SwingUtilities.invokeAndWait(() -> {
			// The stub is set before init so the applet can read its parameters there; the 800 by
			// 600 size is set before pack so the frame is built around it.
			host.applet.setStub(host);
			host.frame = new JFrame("HTTPUpload");
			host.applet.setSize(800, 600);
			host.frame.add(host.applet);
			host.frame.pack();
			host.frame.setVisible(true);
			host.applet.init();
			host.applet.start();
		});
		return host;
	}

	/** chooses the files with the layout's add button and its file dialog */
	public void addFiles(File... files) throws Exception {
		AbstractButton add = component(AbstractButton.class, Global.labelAddButton);
		// invokeLater is used because the click opens a modal chooser, which holds the handler
		// until the chooser closes; the loop below waits up to 200 times 50 ms for the chooser to
		// show.
		SwingUtilities.invokeLater(add::doClick);
		JFileChooser chooser = null;
		for (int i = 0; i < 200 && chooser == null; i++) {
			Thread.sleep(50);
			for (Window w : Window.getWindows()) {
				if (w instanceof JDialog && w.isShowing() && !components(w, JFileChooser.class).isEmpty()) {
					chooser = components(w, JFileChooser.class).get(0);
				}
			}
		}
		JFileChooser fc = chooser;
		SwingUtilities.invokeAndWait(() -> {
			// The chooser is moved to the first file's folder, and the given files are selected
			// and approved there as if by the user.
			fc.setCurrentDirectory(files[0].getParentFile());
			fc.setSelectedFiles(files);
			fc.approveSelection();
		});
		// This empty task returns only after the add button's handler, which resumes once the
		// chooser closes, has finished.
		SwingUtilities.invokeAndWait(() -> { });
	}

	/** calls startTransfer as the page's script does and waits for the transfer to end */
	public void upload() throws InterruptedException {
		applet.startTransfer();
		// Each live TransferThread is joined for at most 60 s.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t instanceof TransferThread) {
				t.join(60000);
			}
		}
	}

	public String status() {
		return component(JTextArea.class, null).getText();
	}

	/** the first component of that type, with that text when one is given */
	public <T extends Component> T component(Class<T> type, String text) {
		for (T c : components(applet, type)) {
			// Only buttons can match a text, so when a text is given, other component types are
			// never returned.
			if (text == null || (c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()))) {
				return c;
			}
		}
		throw new AssertionError("no " + type.getSimpleName() + " " + text);
	}

	/**
	 * The search is depth-first, with each component listed before its children in container
	 * order, so index 0 is the first match met from the top.
	 */
	public static <T> List<T> components(Component c, Class<T> type) {
		List<T> list = new ArrayList<T>();
		if (type.isInstance(c)) {
			list.add(type.cast(c));
		}
		if (c instanceof Container) {
			for (Component child : ((Container) c).getComponents()) {
				list.addAll(components(child, type));
			}
		}
		return list;
	}

	@Override
	public void close() throws Exception {
		SwingUtilities.invokeAndWait(() -> {
			applet.stop();
			applet.destroy();
			frame.dispose();
		});
	}

	// AppletStub

	public boolean isActive() {
		return true;
	}

	public URL getDocumentBase() {
		return documentBase;
	}

	public URL getCodeBase() {
		return documentBase;
	}

	public String getParameter(String name) {
		return params.get(name);
	}

	public AppletContext getAppletContext() {
		return this;
	}

	public void appletResize(int width, int height) {
	}

	// AppletContext

	public AudioClip getAudioClip(URL url) {
		return Applet.newAudioClip(url);
	}

	public Image getImage(URL url) {
		return null;
	}

	public Applet getApplet(String name) {
		// Any name yields the one hosted applet.
		return applet;
	}

	public Enumeration<Applet> getApplets() {
		return Collections.enumeration(Collections.<Applet>singletonList(applet));
	}

	public void showDocument(URL url) {
		// Without a target, the call is recorded as "_self".
		showDocument(url, "_self");
	}

	public void showDocument(URL url, String target) {
		shown.add(url + "|" + target);
	}

	public void showStatus(String status) {
	}

	public void setStream(String key, InputStream stream) {
	}

	public InputStream getStream(String key) {
		return null;
	}

	public Iterator<String> getStreamKeys() {
		return Collections.<String>emptyList().iterator();
	}
}
