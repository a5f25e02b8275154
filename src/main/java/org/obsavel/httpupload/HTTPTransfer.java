/*
 * Sends HTTP POST requests, with optional Basic authentication, and returns the server's reply.
 * postFile streams one local file as multipart/form-data along with the stored parameters, while
 * postURL sends the same parameters url-encoded. Credentials and parameters sit in instance fields
 * that both posts read, so set them before calling. Each post clears http_code, records the
 * response status, and returns the body with every line ended by "\n". A status of 400 or more
 * becomes an Exception that carries the body.
 */
package org.obsavel.httpupload;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

import org.obsavel.util.Base64;

public class HTTPTransfer {

	// http-parameter
	private HashMap<String, String> http_params = null; // enthaelt die http-upload-parameter (key)
														// ->(value)
	private String auth_user = null;
	/**
	 * Credentials are sent only when auth_user is non-empty and auth_pw is non-null, so an empty
	 * password is still sent.
	 */
	private String auth_pw = null;

	/**
	 * Null from the start of each post until a status arrives, so after a connection failure it
	 * stays null instead of keeping the previous code.
	 */
	private Integer http_code = null;

	public HTTPTransfer() {

	}

	public void setAuthentification(String auth_user, String auth_pw) {
		this.auth_user = auth_user;
		this.auth_pw = auth_pw;
	}

	/**
	 * The map is created on first use, and a repeated key overwrites the earlier value. HashMap
	 * keeps no fixed order, so fields are sent in hash order.
	 */
	public void addUploadParameter(String key, String value) {
		if (http_params == null) {
			http_params = new HashMap<>();
		}
		http_params.put(key, value);
	}

	public void clearUploadParameter() {
		// Drops the map instead of emptying it; both senders treat null as no parameters, and the
		// next add creates a new map.
		http_params = null;
	}

	public Integer getHTTPCode() {
		return http_code;
	}

	/**
	 *
	 * @param url_str
	 *            zieladresse im http-format
	 * @param fn
	 *            dateivollpfad der lokalen datei, z.B. c:\bilder\schule.gif
	 * @param remote_fn
	 *            dateinamen des zieldateinamen, z.B. test.gif
	 * @return response-nachricht des servers
	 * @throws Exception
	 */
	public String postFile(String url_str, String fn, String remote_fn) throws Exception {
		HttpURLConnection con = null;
		FileInputStream fis = null;
		DataOutputStream dos = null;
		BufferedReader br = null;

		String lineEnd = "\r\n";
		String twoHyphens = "--";
		// For example, 1700000000000 ms gives "18bcfe56800". It opens every part with a "--"
		// prefix and closes the body with a "--" suffix, and it must equal the boundary in the
		// Content-Type header.
		String boundary = Long.toHexString(System.currentTimeMillis()); // eindeutiger wert aus der aktuellen zeit
		int maxBufferSize = 1048576; // 1 MB

		String responseStr = "";

		this.http_code = null;

		try {
			// datei oeffnen
			File file = new File(fn);

			// Opened before any connection, so a missing file throws FileNotFoundException without
			// contacting the server.
			fis = new FileInputStream(file);

			// verbindung oeffnen
			URL url = new URL(url_str);
			con = (HttpURLConnection) url.openConnection();
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);
			con.setRequestMethod("POST");
			con.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + boundary);

			// authentifizierung
			if (this.auth_user != null && this.auth_user.length() > 0 && this.auth_pw != null) {
				// base64 encoding
				String encoding = Base64.encodeBytes((this.auth_user + ":" + this.auth_pw).getBytes());

				// Header value is "Basic " plus base64 of "user:pw", with bytes taken in the
				// platform default charset.
				con.setRequestProperty("Authorization", "Basic " + encoding);
			}

			// senden
			dos = new DataOutputStream(con.getOutputStream());

			// parameter setzen
			if (this.http_params != null && this.http_params.size() > 0) {
				// Each parameter becomes its own part: delimiter line, Content-Disposition naming
				// the key, Content-Type, blank line, then value and CRLF. writeBytes keeps only
				// the low byte of each char.
				for (String key : this.http_params.keySet()) {
					// key=value lesen
					String value = this.http_params.get(key);

					dos.writeBytes(twoHyphens + boundary + lineEnd);
					dos.writeBytes("Content-Disposition: form-data; name=\"" + key + "\"" + lineEnd);
					dos.writeBytes("Content-Type: text/plain; charset=US-ASCII" + lineEnd);
					dos.writeBytes(lineEnd);
					dos.writeBytes(value + lineEnd);
				}
			}

			// datei senden
			dos.writeBytes(twoHyphens + boundary + lineEnd);
			// remote_fn is the name the server sees, independent of the local path; the form field
			// is always "file".
			dos.writeBytes("Content-Disposition: form-data; name=\"file\"; filename=\"" + remote_fn + "\"" + lineEnd);

			String content_type = "application/octet-stream";

			try {
				// The type comes from the local file's name, not remote_fn; a null result or an
				// exception keeps application/octet-stream.
				String mime_type = MimeTypes.getMimeType(file.getName());
				// unbekannter typ: default behalten
				if (mime_type != null) {
					content_type = mime_type;
				}
			} catch (Exception ex) {
				System.out.println("WARNING: " + ex);
			}

			dos.writeBytes("Content-Type: " + content_type + "; charset=ISO-8859-1" + lineEnd);
			dos.writeBytes("Content-Transfer-Encoding: binary" + lineEnd);
			dos.writeBytes(lineEnd);

			// Chunk size is available() capped at 1 MB. If 2.5 MB are available, reads of 1 MB, 1
			// MB and 0.5 MB follow. The loop ends once read returns 0 or -1, so an empty file
			// sends an empty part.
			int bytesAvailable = fis.available();
			int bufferSize = Math.min(bytesAvailable, maxBufferSize);
			byte[] buffer = new byte[bufferSize];
			int bytesRead = fis.read(buffer, 0, bufferSize);

			while (bytesRead > 0) {
				dos.write(buffer, 0, bytesRead);
				bytesAvailable = fis.available();
				bufferSize = Math.min(bytesAvailable, maxBufferSize);
				bytesRead = fis.read(buffer, 0, bufferSize);
			}

			// CRLF ends the file data, and the boundary with a trailing "--" closes the multipart
			// body.
			dos.writeBytes(lineEnd);
			dos.writeBytes(twoHyphens + boundary + twoHyphens + lineEnd);

			fis.close();
			// Nulling marks the stream as closed so the finally block does not close it again.
			fis = null;

			// Output is closed before asking for the response code, which completes sending the
			// request.
			dos.flush();
			dos.close();
			dos = null;

			// response überprüfen
			this.http_code = con.getResponseCode();

			String line;

			responseStr = "";

			// The body is decoded with the default charset; each line gets "\n", so CRLF becomes
			// LF and a final newline is always added.
			br = new BufferedReader(new InputStreamReader(con.getInputStream()));
			while ((line = br.readLine()) != null) {
				responseStr += line + "\n";
			}
			br.close();
			br = null;

			// error on code >= 400 (krass koennte von javascript aus auch 404
			// (not found) behandelt werden)
			if (this.http_code >= 400) {
				// Thrown after the body is read, so the message holds the server's reply; finally
				// then disconnects.
				throw new Exception("wrong http-code " + this.http_code + ": " + responseStr);
			}

			con.disconnect();
			con = null;

		} catch (Exception ex) {
			// Exception handling
			throw ex;
		} finally {
			// Any resource still non-null was left open by an exception; close errors are
			// swallowed so they cannot replace the original exception.
			if (fis != null) {
				try {
					fis.close();
				} catch (Exception ex) {
				}
			}
			if (dos != null) {
				try {
					dos.close();
				} catch (Exception ex) {
				}
			}
			if (br != null) {
				try {
					br.close();
				} catch (Exception ex) {
				}
			}
			if (con != null) {
				try {
					con.disconnect();
				} catch (Exception ex) {
				}
			}
		}

		// antwort
		return responseStr;
	}

	/**
	 *
	 * @param url_str
	 *            zieladresse im http-format
	 * @return response-nachricht des servers
	 * @throws Exception
	 */
	public String postURL(String url_str) throws Exception {
		HttpURLConnection con = null;
		DataOutputStream dos = null;
		BufferedReader br = null;

		String responseStr = "";

		this.http_code = null;

		try {
			// verbindung oeffnen
			URL url = new URL(url_str);
			con = (HttpURLConnection) url.openConnection();
			con.setDoInput(true);
			con.setDoOutput(true);
			con.setUseCaches(false);
			con.setRequestMethod("POST");
			con.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=US-ASCII");

			// authentifizierung
			if (this.auth_user != null && this.auth_user.length() > 0 && this.auth_pw != null) {
				// base64 encoding
				String encoding = Base64.encodeBytes((this.auth_user + ":" + this.auth_pw).getBytes());

				con.setRequestProperty("Authorization", "Basic " + encoding);
			}

			// url-encoded-parameter erzeugen
			String http_param_str = this.createURLParameterStr();

			// URLEncoder output is pure ASCII, so the byte length equals the character count.
			con.setRequestProperty("Content-Length", "" + http_param_str.getBytes().length);

			// senden
			dos = new DataOutputStream(con.getOutputStream());

			// parameter uebergeben
			dos.writeBytes(http_param_str);

			// The body must be complete and closed before connect and getResponseCode read the
			// reply.
			dos.flush();
			dos.close();
			dos = null;

			// response lesen
			con.connect();

			this.http_code = con.getResponseCode();

			String line;

			responseStr = "";

			br = new BufferedReader(new InputStreamReader(con.getInputStream()));
			while ((line = br.readLine()) != null) {
				responseStr += line + "\n";
			}
			br.close();
			br = null;

			// error on code >= 400 (krass koennte von javascript aus auch 404
			// (not found) behandelt werden)
			if (this.http_code >= 400) {
				throw new Exception("wrong http-code " + this.http_code + ": " + responseStr);
			}

			con.disconnect();
			con = null;

		} catch (Exception ex) {
			// Exception handling
			throw ex;
		} finally {
			if (dos != null) {
				try {
					dos.close();
				} catch (Exception ex) {
				}
			}
			if (br != null) {
				try {
					br.close();
				} catch (Exception ex) {
				}
			}
			if (con != null) {
				try {
					con.disconnect();
				} catch (Exception ex) {
				}
			}
		}

		// antwort
		return responseStr;
	}

	/**
	 * erzeugt aus http-parameter einen url-encoden-string, z.B.
	 * t_nr=d66&seite=7&sort=1&art=1
	 */
	private String createURLParameterStr() throws UnsupportedEncodingException {
		// url-encoden-string
		String rs = "";

		// Joins key=value pairs, each percent-encoded as ISO-8859-1, e.g. {seite=7, name=a b}
		// gives "seite=7&name=a+b" in hash order. A null or empty map gives "".
		if (this.http_params != null && this.http_params.size() > 0) {

			// exe-parameter lesen
			String value;

			for (String key : this.http_params.keySet()) {
				// key=value lesen
				value = this.http_params.get(key);

				// "&" goes only between pairs, never before the first.
				if (rs.length() > 0) {
					rs += "&";
				}

				// ISO-8859-1, as the multipart form sends its fields
				rs += URLEncoder.encode(key, "ISO-8859-1") + "=" + URLEncoder.encode(value, "ISO-8859-1");
			}

			return rs;
		} else {
			return rs;
		}
	}
}
