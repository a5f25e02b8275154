package org.obsavel.httpupload;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/** An HTTP server on the loopback for the tests: records every request and answers with status. */
public class TestHttpServer implements AutoCloseable {

	public static class Part {
		public String name, filename;
		public byte[] data;

		/**
		 * ISO-8859-1 maps each byte to exactly one char and back, so bytes survive the trip
		 * through String here and in parts.
		 */
		public String text() {
			return new String(data, StandardCharsets.ISO_8859_1);
		}
	}

	public static class Request {
		public String method, path, contentType, authorization;
		public byte[] body;

		/** the multipart/form-data parts in their order */
		public List<Part> parts() {
			List<Part> parts = new ArrayList<>();
			// The boundary is everything after boundary= up to the end of the header; inside the
			// body, each use of it is preceded by two dashes.
			String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
			String all = new String(body, StandardCharsets.ISO_8859_1);
			int start = all.indexOf(boundary);
			while (start != -1) {
				// Skips the boundary and its CRLF, to reach the part's headers.
				int head = start + boundary.length() + 2;
				int next = all.indexOf("\r\n" + boundary, head);
				// Stops at the closing boundary, which has -- right after it, or when no later
				// boundary exists.
				if (next == -1 || all.startsWith("--", start + boundary.length())) {
					break;
				}
				// A part's headers end at the first blank line; its data runs up to the CRLF in
				// front of the next boundary.
				int data = all.indexOf("\r\n\r\n", head);
				Part p = new Part();
				String headers = all.substring(head, data);
				p.name = attribute(headers, "name");
				p.filename = attribute(headers, "filename");
				p.data = all.substring(data + 4, next).getBytes(StandardCharsets.ISO_8859_1);
				parts.add(p);
				// next points at that CRLF, so adding 2 lands on the next boundary.
				start = next + 2;
			}
			return parts;
		}

		/** the form's text fields: url-encoded, or the multipart parts without a file name */
		public Map<String, String> fields() throws IOException {
			// Insertion order follows the body; a repeated field name keeps its last value.
			// Url-encoded values are decoded as ISO-8859-1, so + becomes a space.
			Map<String, String> fields = new LinkedHashMap<>();
			if (contentType != null && contentType.startsWith("multipart/")) {
				for (Part p : parts()) {
					if (p.filename == null) {
						fields.put(p.name, p.text());
					}
				}
			} else if (body.length > 0) {
				for (String pair : new String(body, StandardCharsets.ISO_8859_1).split("&")) {
					int eq = pair.indexOf('=');
					fields.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "ISO-8859-1"));
				}
			}
			return fields;
		}

		private static String attribute(String headers, String name) {
			// The leading "; " keeps name= from matching inside filename=. In form-data;
			// name="file"; filename="b.txt", name gives file and filename gives b.txt.
			int p = headers.indexOf("; " + name + "=\"");
			if (p == -1) {
				return null;
			}
			// Adds the name's length plus 4, to skip the "; ", the = and the opening quote.
			p += name.length() + 4;
			return headers.substring(p, headers.indexOf('"', p));
		}
	}

	/**
	 * Synchronized, because the handler adds from the server's thread while the tests read.
	 */
	public final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
	/** the status the next answers have */
	public volatile int status = 200;
	private final HttpServer server;

	public TestHttpServer() throws IOException {
		// Port 0 lets the system choose a free port, and url reads it back.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	private void handle(HttpExchange ex) throws IOException {
		Request r = new Request();
		r.method = ex.getRequestMethod();
		r.path = ex.getRequestURI().getPath();
		r.contentType = ex.getRequestHeaders().getFirst("Content-Type");
		r.authorization = ex.getRequestHeaders().getFirst("Authorization");
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		InputStream in = ex.getRequestBody();
		byte[] buf = new byte[8192];
		// Reads until the body's stream ends, so bodies of any length are kept whole.
		for (int n; (n = in.read(buf)) > 0;) {
			body.write(buf, 0, n);
		}
		r.body = body.toByteArray();
		requests.add(r);
		// The count includes this request, so the third one gets answer 3 to its path.
		byte[] answer = ("answer " + requests.size() + " to " + r.path).getBytes(StandardCharsets.US_ASCII);
		ex.sendResponseHeaders(status, answer.length);
		OutputStream out = ex.getResponseBody();
		out.write(answer);
		out.close();
	}

	@Override
	public void close() {
		// A delay of 0 stops the server without waiting for open exchanges.
		server.stop(0);
	}
}
