package org.obsavel.httpupload;

import java.applet.Applet;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GraphicsEnvironment;
import java.nio.charset.Charset;
import java.security.AccessController;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.SortedMap;

import netscape.javascript.JSObject;

import org.obsavel.httpupload.gui.HTTPUploadPanel;
import org.obsavel.httpupload.gui.HTTPUploadPanel01;
import org.obsavel.httpupload.gui.HTTPUploadPanel02;
import org.obsavel.httpupload.gui.HTTPUploadPanel03;
import org.obsavel.util.StringUtil;

/**
 * Applet entry point. All shared state sits in static Global fields, and privileged work runs
 * through JSPrivileg subclasses.
 */
@SuppressWarnings("nls")
public class HTTPUpload extends Applet {

	private static final long serialVersionUID = -6286284119493003515L;

	// Hauptpanel
	HTTPUploadPanel pa_main = null;

	@Override
	public void init() {
		// ausgabe
		output("init()");

		// codebase global speichern
		if (this.getCodeBase() != null) {
			// Stored in init(), before any panel exists.
			Global.APPLET_CODE_BASE = this.getCodeBase().toString();
		}

		// verfuegbare fonts --------------------------

		StringBuffer avl_fonts = new StringBuffer("verf\u00fcgbare Schriftenarten: (");

		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();

		for (String font_str : ge.getAvailableFontFamilyNames()) {
			avl_fonts.append(font_str + ", ");
		}
		avl_fonts.append(")");

		// ausgabe
		this.output(avl_fonts.toString());

		// ---------------------------------------------

		// charset-info --------------------------------
		this.output("File-Encoding: " + System.getProperty("file.encoding"));
		this.output("File-Encoding-Pkg: " + System.getProperty("file.encoding.pkg"));
		this.output("Default-Charset: " + Charset.defaultCharset());

		StringBuffer avl_chars = new StringBuffer("verf\u00fcgbarer-Charset: (");

		// Obtain all the CharSets which are available on this specific system
		SortedMap<String, Charset> list = Charset.availableCharsets();

		// Display each Charset and its name
		Iterator<String> list_it = list.keySet().iterator();

		while (list_it.hasNext()) {
			String key = list_it.next();
			avl_chars.append(list.get(key).toString() + ", ");
		}
		avl_chars.append(")");

		this.output(avl_chars.toString());
		// ---------------------------------------------

		// parameter aus html-tag lesen
		for (String key : Global.ParamEnum) {
			// Reads through super.getParameter, because the override below returns the Global
			// copy. Later setParameter calls change only that copy.
			Global.setParameter(key, super.getParameter(key));
		}
	}

	/**
	 * Runs inside doPrivileged, so the work is not limited by less-privileged callers on the
	 * stack. Every start() removes all children first, so panels do not stack up.
	 */
	@Override
	public void start() {
		// privilegieren
		AccessController.doPrivileged(new JSPrivileg(this) {
			@Override
			public Object run() {
				try {
					httpupload.removeAll();

					// je nach layout richtiges panel erzeugen
					switch (Global.LayoutType) {
					case 1:
						pa_main = new HTTPUploadPanel01(httpupload);
						break;
					case 2:
						pa_main = new HTTPUploadPanel02(httpupload);
						break;
					case 3:
						pa_main = new HTTPUploadPanel03(httpupload);
						break;
					// Any layout other than 1, 2 or 3 falls back to the layout-1 panel.
					default:
						pa_main = new HTTPUploadPanel01(httpupload);
						break;
					}

					pa_main.setPreferredSize(new java.awt.Dimension(httpupload.getWidth(), httpupload.getHeight()));

					httpupload.add(pa_main);

					// panel initialisieren
					pa_main.init();

					httpupload.repaint();
					httpupload.validate();

					httpupload.setStatus("Version " + getVersion());
				} catch (Exception e) {
					// If construction fails before the first panel exists, the error goes to the
					// console only.
					if (pa_main != null) pa_main.setStatus(Ml.l_error_on_ini[Ml.id] + ": " + e);
					else output(Ml.l_error_on_ini[Ml.id] + ": " + e);
				}
				return null;
			}
		});

		// ausgabe
		this.output("start()");
	}

	/**
	 * pa_main must already have been created by start().
	 */
	public void refresh() {
		// ausgabe
		this.output("refresh()");

		// fuellt mich neu
		Graphics g = this.getGraphics();
		this.update(g);
		g.dispose();
		g = pa_main.getGraphics();
		this.pa_main.update(g);
		g.dispose();

		// aktualisiert vorschau
		this.pa_main.updatePreview();
	}

	@Override
	public void stop() {
		// ausgabe
		this.output("stop()");
	}

	@Override
	public void destroy() {
		// ausgabe
		this.output("destroy()");
	}

	@Override
	public String getAppletInfo() {
		return "Copyright by Examplesoft 2006, HTTPUpload Version " + getVersion();
	}

	public String getVersion() {
		return Global.Version;
	}

	/**
	 * Does nothing while Global.running is set or the file list is empty.
	 */
	public void startTransfer() {
		output("startTransfer()");

		// privilegieren
		AccessController.doPrivileged(new JSPrivileg(this) {
			@Override
			public Object run() {
				// transfer starten, wenn noch nicht gestartet wurde
				if (!Global.running) {
					// uebertragungsliste holen
					ArrayList<UploadFile> filelist = pa_main.getFileList();
					if (filelist.size() > 0) {
						// transfer-thread starten mit referenz auf das main-panel

						TransferThread trans = new TransferThread(pa_main, filelist, httpupload.getAppletContext());
						trans.start();
					}
				}
				return null;
			}

		});
	}

	public void stopTransfer() {
		output("stopTransfer()");

		// Only raises the shared flag; nothing here interrupts a thread.
		Global.cancel = true;
	}

	public void setButtonsEnable(boolean bool) {
		output("setButtonsEnable()");

		this.pa_main.setButtonActive(bool);
		Global.set_buttons_enable = bool;
	}

	/**
	 *
	 * @param p
	 *            "parameter-name für upload-parameter"
	 * @param v
	 *            wert für upload-parameter
	 */
	public void setHTMLUploadParameter(String p, String v) {
		// A null or empty name, or a null value, is rejected and reported in the status line. An
		// empty value is accepted.
		if (p != null && p.length() > 0 && v != null) {
			Global.HTMLUploadParamValues.remove(p);
			Global.HTMLUploadParamValues.put(p, v);

			this.output("set http upload parameter " + p + "=" + v);
		} else {
			pa_main.setStatus(Ml.l_error_on_para[Ml.id] + ": " + p + "=" + v);
		}
	}

	public void removeHTMLUploadParameter(String p) {
		if (p != null && p.length() > 0) {
			Global.HTMLUploadParamValues.remove(p);

			this.output("remove http upload parameter " + p);
		} else {
			pa_main.setStatus(Ml.l_error_on_para[Ml.id] + ": " + p);
		}
	}

	public void clearHTMLUploadParameter() {
		Global.HTMLUploadParamValues.clear();

		this.output("remove all http upload parameters");
	}

	/**
	 *
	 * @return true, wenn gerade ein transfer laeuft
	 */
	public boolean isRunning() {
		return Global.running;
	}

	/**
	 * Inverted: a true upload_ret_code means success.
	 */
	public boolean hasUploadError() {
		return !Global.upload_ret_code;
	}

	public boolean hasCancel() {
		return Global.cancel;
	}

	/**
	 * liest die upload-parameter (attribut0 bis attribut19, je "key=value")
	 * aus dem html-form HTTPUpload
	 */
	public void readHTMLUploadParameters() {
		JSObject win;

		try {
			win = JSObject.getWindow(this);

			// zugriff auf die parameter des forms
			JSObject document = (JSObject) win.getMember("document");
			JSObject form = (JSObject) document.getMember("HTTPUpload");

			// Cleared only once the form is reached. If the window or form lookup throws, the
			// previous values stay.
			Global.HTMLUploadParamValues.clear();

			// alle 20 mögl. ATTRIBUTE lesen
			for (int i = 0; i < 20; i++) {
				// Reads fields attribut0 to attribut19. A missing field throws and is skipped, so
				// gaps are fine. Entries split at the first "=": "a=b=c" gives key "a" and value
				// "b=c", "=x" gives an empty key, and entries without "=" are ignored.
				try {
					String value_couple = (String) ((JSObject) form.getMember("attribut" + i)).getMember("value");

					// couple lesen
					if (value_couple != null && value_couple.length() > 0) {
						int pos = value_couple.indexOf("=");

						// setzen
						if (pos != -1) {
							// key/value definieren
							String p = "";
							String v = "";

							// parameter aus couple lesen ("="=Trenner)
							p = value_couple.substring(0, pos);
							v = value_couple.substring(pos + 1); // rest des
																	// strings

							Global.HTMLUploadParamValues.put(p, v);

							// ausgabe
							this.output("set http upload parameter " + p + "=" + v);
						}
					}
				} catch (Exception e) {
					// parameter existiert nicht
				}
			}
		} catch (Exception e) {
			pa_main.setStatus(Ml.l_error_on_read_para[Ml.id]);
		}
	}

	public void showHTMLUploadParameter() {

		// ausgabe
		this.output("\n--- setting upload-parameter values ---");

		for (String key : Global.HTMLUploadParamValues.keySet()) {
			String value = Global.HTMLUploadParamValues.get(key);

			// ausgabe
			this.output("parameter " + key + "=" + value);
		}
	}

	/**
	 * Prints the tag defaults first, then the current Global values, so overrides can be compared.
	 */
	public void showParameter() {

		// ausgabe
		this.output("\n--- default applet-parameter values ---");

		// default ausgeben
		for (String key : Global.ParamEnum) {
			// ausgabe
			this.output("applet parameter " + key + "=" + super.getParameter(key));
		}

		// ausgabe
		this.output("\n--- current applet-parameter values ---");

		for (String key : Global.ParamEnum) {
			String value = Global.getParameter(key);

			// ausgabe
			this.output("applet parameter " + key + "=" + value);
		}
	}

	/**
	 *
	 * @param para
	 *            "namen des parameters"
	 * @param value
	 *            wert des parameters
	 */
	public void setParameter(String para, String value) {
		Global.setParameter(para, value);

		// ausgabe
		this.output("set applet parameter " + para + "=" + value);
	}

	/**
	 *
	 * @param para
	 *            "namen des parameters"
	 * @return liefer des wert des angefragten parameters
	 */
	@Override
	public String getParameter(String para) {
		// Returns the current Global value, not the tag; getDefaultParameter reads the tag.
		return Global.getParameter(para);
	}

	public String getDefaultParameter(String para) {
		// default aus html-tag zuerueckgeben
		return super.getParameter(para);
	}

	/**
	 * Turns a literal backslash-n pair into a real newline, so "a\nb" passed as text shows on two
	 * lines.
	 */
	public void setStatus(String status) {
		// ersetzt \\n durch \n in übergebenen str
		status = StringUtil.replace(status, "\\n", "\n");
		pa_main.setStatus(status);
	}

	public void addStatus(String status) {
		// ersetzt \\n durch \n in übergebenen str
		status = StringUtil.replace(status, "\\n", "\n");
		pa_main.addStatus(status);
	}

	/**
	 * Always prints to the console. It echoes to the status only with traceOutput set and a panel
	 * present, so messages before start() stay on the console.
	 */
	private void output(String mess) {
		System.out.println(mess);

		// bei trace zusaetzlich in der statusanzeige ausgeben
		if (Global.traceOutput && this.pa_main != null) {
			this.addStatus(mess);
		}
	}

}
