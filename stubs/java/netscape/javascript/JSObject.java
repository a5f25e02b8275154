/*
 * Stand-in for the browser's JavaScript bridge (netscape.javascript.JSObject), standing in for
 * the page itself: the window's member "document" is the HTML page at the applet's document
 * base, the document's member NAME is its <form name="NAME">, a form's member NAME is its
 * <input name="NAME">, and an input's member "value" is its value attribute.
 * Only the members this project calls. JDK 17's own module shadows this class unless the JVM
 * starts with --limit-modules java.se.
 */
package netscape.javascript;

import java.applet.Applet;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class JSObject {

	private final Applet applet;	// only the window has it
	private final String html;		// the page, a form or an input tag
	private final String kind;		// "window", "document", "form" or "input"

	private JSObject(Applet applet, String html, String kind) {
		this.applet = applet;
		this.html = html;
		this.kind = kind;
	}

	public static JSObject getWindow(Applet applet) {
		return new JSObject(applet, null, "window");
	}

	public Object getMember(String name) {
		if (kind.equals("window")) {
			// The page is read afresh from the document base on every call, so unlike the browser
			// it never sees values changed on the live page.
			return name.equals("document") ? new JSObject(null, readPage(), "document") : null;
		} else if (kind.equals("document")) {
			Matcher m = Pattern.compile("(?is)<form\\b[^>]*>.*?(</form>|$)").matcher(html);
			while (m.find()) {
				if (name.equals(attribute(m.group(), "name"))) {
					return new JSObject(null, m.group(), "form");
				}
			}
		} else if (kind.equals("form")) {
			Matcher m = Pattern.compile("(?i)<input\\b[^>]*>").matcher(html);
			while (m.find()) {
				if (name.equals(attribute(m.group(), "name"))) {
					return new JSObject(null, m.group(), "input");
				}
			}
		} else if (name.equals("value")) {
			String value = attribute(html, "value");
			return value == null ? "" : value;
		}
		return null;
	}

	/** the attribute's value in the first tag of the text, or null */
	private static String attribute(String text, String attr) {
		String tag = text.substring(0, text.indexOf('>') + 1);
		Matcher m = Pattern.compile("(?i)\\s" + attr + "\\s*=\\s*(\"([^\"]*)\"|'([^']*)'|([^\\s>]+))").matcher(tag);
		if (!m.find()) {
			return null;
		}
		return m.group(2) != null ? m.group(2) : m.group(3) != null ? m.group(3) : m.group(4);
	}

	private String readPage() {
		try {
			InputStream in = applet.getDocumentBase().openStream();
			try {
				ByteArrayOutputStream page = new ByteArrayOutputStream();
				byte[] buf = new byte[8192];
				for (int n; (n = in.read(buf)) > 0;) {
					page.write(buf, 0, n);
				}
				return page.toString("UTF-8");
			} finally {
				in.close();
			}
		} catch (Exception ex) {
			throw new RuntimeException("page not readable: " + applet.getDocumentBase(), ex);
		}
	}
}
