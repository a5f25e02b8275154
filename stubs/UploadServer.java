// Stand-in for the site's upload script (and its start and final scripts) that HTTPUpload posts to.
// Run: java stubs/UploadServer.java PORT DIR [user:password]

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class UploadServer
{
	static Path dir;
	static String auth = null; // erwarteter Authorization-Header

	public static void main(String[] args) throws Exception
	{
		if (args.length < 2)
		{
			System.out.println("usage: java stubs/UploadServer.java PORT DIR [user:password]");
			System.exit(1);
		}

		dir = Paths.get(args[1]).toAbsolutePath().normalize();
		Files.createDirectories(dir);

		if (args.length > 2)
			auth = "Basic " + Base64.getEncoder().encodeToString(args[2].getBytes(StandardCharsets.ISO_8859_1));

		HttpServer server = HttpServer.create(new InetSocketAddress(Integer.parseInt(args[0])), 0);
		server.createContext("/", UploadServer::handle);
		server.start();

		System.out.println("UploadServer on port " + server.getAddress().getPort() + ", storing under " + dir
				+ (auth != null ? ", Basic authorization required" : ""));
	}

	static void handle(HttpExchange ex) throws IOException
	{
		String ct = ex.getRequestHeaders().getFirst("Content-Type");
		System.out.println(ex.getRequestMethod() + " " + ex.getRequestURI() + " (" + ct + ")");

		int code = 200;
		StringBuilder answer = new StringBuilder();

		try
		{
			byte[] body = readAll(ex.getRequestBody());

			if (auth != null && !auth.equals(ex.getRequestHeaders().getFirst("Authorization")))
			{
				ex.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"upload\"");
				code = 401;
				answer.append("401 authorization required\n");
			}
			else if (ct != null && ct.toLowerCase().startsWith("multipart/form-data"))
			{
				code = multipart(ct, body, answer);
			}
			else if (ct != null && ct.toLowerCase().startsWith("application/x-www-form-urlencoded"))
			{
				for (String pair : new String(body, StandardCharsets.ISO_8859_1).split("&"))
				{
					if (pair.length() > 0)
					{
						int p = pair.indexOf('=');
						String k = p < 0 ? pair : pair.substring(0, p);
						String v = p < 0 ? "" : pair.substring(p + 1);
						answer.append("field " + URLDecoder.decode(k, "ISO-8859-1") + "=" + URLDecoder.decode(v, "ISO-8859-1") + "\n");
					}
				}
				if (answer.length() == 0)
					answer.append("no fields\n");
			}
			else
			{
				answer.append("UploadServer: POST multipart/form-data or application/x-www-form-urlencoded\n");
			}
		}
		catch (Exception e)
		{
			code = 500;
			answer.append("500 " + e + "\n");
		}

		System.out.print("-> " + code + "\n" + answer);

		byte[] out = answer.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().add("Content-Type", "text/plain; charset=UTF-8");
		ex.sendResponseHeaders(code, out.length);
		try (OutputStream os = ex.getResponseBody())
		{
			os.write(out);
		}
	}

	/**
	 * Felder melden, Dateien unter DIR (bzw. DIR/CLIENT_DIRECTORY) speichern
	 */
	static int multipart(String ct, byte[] body, StringBuilder answer) throws IOException
	{
		int b = ct.indexOf("boundary=");
		String boundary = ct.substring(b + 9).replace("\"", "");
		byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);

		Map<String, String> fields = new LinkedHashMap<>();
		List<String[]> files = new ArrayList<>(); // {filename, start, end}

		int pos = indexOf(body, delim, 0);
		while (pos >= 0)
		{
			int start = pos + delim.length;
			// "--" nach dem Trenner: Ende
			if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-')
				break;
			start += 2; // CRLF

			int head_end = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
			int next = indexOf(body, ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1), head_end);
			if (head_end < 0 || next < 0)
				break;

			String head = new String(body, start, head_end - start, StandardCharsets.ISO_8859_1);
			String name = param(head, "name");
			String filename = param(head, "filename");
			int data = head_end + 4;

			if (filename != null)
				files.add(new String[] { filename, "" + data, "" + next });
			else
				fields.put(name, new String(body, data, next - data, StandardCharsets.ISO_8859_1));

			pos = next + 2;
		}

		for (Map.Entry<String, String> f : fields.entrySet())
			answer.append("field " + f.getKey() + "=" + f.getValue() + "\n");

		Path target_dir = dir;
		String client_dir = fields.get("CLIENT_DIRECTORY");
		if (client_dir != null && client_dir.length() > 0)
			target_dir = dir.resolve(client_dir).normalize();

		for (String[] f : files)
		{
			Path target = target_dir.resolve(f[0]).normalize();
			if (!target.startsWith(dir))
			{
				answer.append("refused " + f[0] + ": outside " + dir + "\n");
				return 400;
			}
			int s = Integer.parseInt(f[1]);
			int e = Integer.parseInt(f[2]);
			Files.createDirectories(target.getParent());
			Files.write(target, java.util.Arrays.copyOfRange(body, s, e));
			answer.append("stored " + dir.relativize(target) + " (" + (e - s) + " bytes)\n");
		}

		if (files.isEmpty())
			answer.append("no file\n");

		return 200;
	}

	// Wert von name="..." aus den Part-Headern
	static String param(String head, String key)
	{
		String k = "; " + key + "=\"";
		int p = head.indexOf(k);
		if (p < 0)
			return null;
		int e = head.indexOf('"', p + k.length());
		return head.substring(p + k.length(), e);
	}

	static int indexOf(byte[] a, byte[] s, int from)
	{
		if (from < 0)
			return -1;
		outer: for (int i = from; i <= a.length - s.length; i++)
		{
			for (int j = 0; j < s.length; j++)
				if (a[i + j] != s[j])
					continue outer;
			return i;
		}
		return -1;
	}

	static byte[] readAll(InputStream in) throws IOException
	{
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		byte[] buf = new byte[65536];
		int n;
		while ((n = in.read(buf)) > 0)
			bo.write(buf, 0, n);
		return bo.toByteArray();
	}
}
