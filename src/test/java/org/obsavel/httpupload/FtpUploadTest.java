package org.obsavel.httpupload;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.DefaultFtpReply;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.Ftplet;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.listener.Listener;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.message.MessageResourceFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** FTP upload through the applet against an Apache FtpServer on 127.0.0.1 */
class FtpUploadTest {

	/**
	 * The folder is static, so one folder serves the whole class; each test uses its own subfolder
	 * names to keep files apart.
	 */
	@TempDir
	static File tmp;
	static File home;
	static FtpServer server;
	static Listener listener;
	/**
	 * The list is synchronized because the server's session threads add to it while the test
	 * thread reads it.
	 */
	static final List<String> commands = Collections.synchronizedList(new ArrayList<String>());

	@BeforeAll
	static void startServer() throws Exception {
		home = new File(tmp, "home");
		// Only "up" exists beforehand; the folders below it are expected to be made by the upload.
		new File(home, "up").mkdirs();
		// a multi-line greeting, "220-Welcome" ... "220 to the test server"
		File msg = new File(tmp, "msg");
		msg.mkdir();
		// This sends the FTPClient constructor through its multi-line reply branch before it
		// checks for 220.
		Files.write(new File(msg, "FtpStatus.gen").toPath(), "220=Welcome\\nto the test server".getBytes());
		MessageResourceFactory mf = new MessageResourceFactory();
		mf.setCustomMessageDirectory(msg);

		FtpServerFactory sf = new FtpServerFactory();
		sf.setMessageResource(mf.createMessageResource());
		// records each command, and refuses to store files named "refused..."
		Map<String, Ftplet> ftplets = new HashMap<String, Ftplet>();
		ftplets.put("refuse", new DefaultFtplet() {
			@Override
			public FtpletResult beforeCommand(FtpSession s, FtpRequest r) throws FtpException, IOException {
				// Only the command verb is recorded, so the tests can look for PASV or PORT.
				commands.add(r.getCommand());
				return super.beforeCommand(s, r);
			}

			@Override
			public FtpletResult onUploadStart(FtpSession s, FtpRequest r) throws FtpException {
				if (!r.getArgument().startsWith("refused")) {
					return FtpletResult.DEFAULT;
				}
				// Answering 553 and returning SKIP keeps the server from handling the STOR;
				// FTPClient.put expects 125 or 150 there, so it throws an FTPException with code
				// 553.
				s.write(new DefaultFtpReply(553, "File name not allowed."));
				return FtpletResult.SKIP;
			}
		});
		sf.setFtplets(ftplets);
		ListenerFactory lf = new ListenerFactory();
		lf.setServerAddress("127.0.0.1");
		// Port 0 lets the listener take a free port when the server starts; params reads it back
		// with getPort.
		lf.setPort(0);
		DataConnectionConfigurationFactory dc = new DataConnectionConfigurationFactory();
		// Both data addresses are on loopback, so PASV replies name 127,0,0,1 and the server opens
		// active-mode connections from that address.
		dc.setPassiveAddress("127.0.0.1");
		dc.setActiveLocalAddress("127.0.0.1");
		lf.setDataConnectionConfiguration(dc.createDataConnectionConfiguration());
		listener = lf.createListener();
		sf.addListener("default", listener);
		BaseUser user = new BaseUser();
		user.setName("up");
		user.setPassword("secret");
		user.setHomeDirectory(home.getAbsolutePath());
		// WritePermission lets the user store files and make folders.
		user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
		sf.getUserManager().save(user);
		server = sf.createServer();
		server.start();
	}

	@AfterAll
	static void stopServer() {
		server.stop();
	}

	static Map<String, String> params(String dir, boolean passive, String pw) {
		Map<String, String> p = new HashMap<String, String>();
		p.put("ISOLanguage", "en");
		p.put("useFTP", "true");
		p.put("FTPServer", "127.0.0.1");
		// The port is given as text because page parameters are strings.
		p.put("FTPPort", "" + listener.getPort());
		p.put("FTPUser", "up");
		p.put("FTPPW", pw);
		p.put("FTPDirectory", dir);
		p.put("FTPPassivMode", "" + passive);
		p.put("transmitDirectory", "true");
		p.put("RecursivSelection", "true");
		return p;
	}

	static File file(File dir, String name) throws Exception {
		dir.mkdirs();
		// 70000 bytes span more than eight of FTPClient.put's 8192-byte buffers (8 × 8192 = 65536,
		// leaving 4464), and seeding with the name's hash gives each file its own fixed content,
		// so a file stored under the wrong name fails the byte comparison.
		byte[] b = new byte[70000];
		new Random(name.hashCode()).nextBytes(b);
		File f = new File(dir, name);
		Files.write(f.toPath(), b);
		return f;
	}

	static void assertLanded(File src, String path) throws Exception {
		File f = new File(home, path);
		assertTrue(f.isFile(), path);
		assertArrayEquals(Files.readAllBytes(src.toPath()), Files.readAllBytes(f.toPath()), path);
	}

	@Test
	void uploadsIntoDirectoryAndSubFolderPassiveAndActive() throws Exception {
		for (boolean passive : new boolean[] { true, false }) {
			String mode = passive ? "pasv" : "active";
			// The folder names carry the mode, so the second pass does not reuse the first pass's
			// files.
			File pick = new File(tmp, mode + "1"), pick2 = new File(tmp, mode + "2");
			File a = file(pick, "a.bin"), b = file(new File(pick, "sub"), "b.bin");
			File c = file(new File(pick2, "sub"), "c.bin");
			try (AppletHost host = AppletHost.start(params("/up/" + mode, passive, "secret"), tmp.toURI().toURL())) {
				// the folder "sub" chosen with a.bin beside it, then another folder "sub": the
				// upload directories run "sub", "", "sub"
				host.addFiles(new File(pick, "sub"), a);
				host.addFiles(new File(pick2, "sub"));
				// The list is cleared after picking, so the checks below see only the upload's
				// commands.
				commands.clear();
				host.upload();
				assertTrue(commands.contains(passive ? "PASV" : "PORT"), "" + commands);
				assertFalse(commands.contains(passive ? "PORT" : "PASV"), "" + commands);

				assertLanded(a, "up/" + mode + "/a.bin");
				assertLanded(b, "up/" + mode + "/sub/b.bin");
				assertLanded(c, "up/" + mode + "/sub/c.bin");
				assertFalse(host.applet.hasUploadError(), host.status());
				assertFalse(host.status().contains(Ml.l_error[Ml.id]), host.status());
			}
		}
	}

	@Test
	void emptyDirectoryTakesEachFolderFromTheRoot() throws Exception {
		File pick = new File(tmp, "empty");
		File a = file(new File(pick, "albumA"), "a1.bin"), b = file(new File(pick, "albumB"), "b1.bin");
		File d = file(new File(pick, "albumB/deep"), "b2.bin");
		File x = file(new File(tmp, "other1"), "x.bin"), y = file(new File(tmp, "other2"), "y.bin");
		try (AppletHost host = AppletHost.start(params("", true, "secret"), tmp.toURI().toURL())) {
			// Two folders are picked together, then two single files separately; with an empty
			// directory, each folder keeps its own name from the root, nested folders included,
			// and single files land at the root.
			host.addFiles(new File(pick, "albumA"), new File(pick, "albumB"));
			host.addFiles(x);
			host.addFiles(y);
			host.upload();
			assertLanded(a, "albumA/a1.bin");
			assertLanded(b, "albumB/b1.bin");
			assertLanded(d, "albumB/deep/b2.bin");
			assertLanded(x, "x.bin");
			assertLanded(y, "y.bin");
			assertFalse(host.applet.hasUploadError(), host.status());
		}
	}

	@Test
	void refusedStoreAndWrongPasswordEndInErrors() throws Exception {
		File a = file(new File(tmp, "refused"), "refused.bin");
		try (AppletHost host = AppletHost.start(params("/up/refused", true, "secret"), tmp.toURI().toURL())) {
			host.addFiles(a);
			host.upload();
			// The 553 answer reaches the status as the FTP reply-code message followed by the
			// code.
			assertTrue(host.status().contains(Ml.l_error_ftp_rc[Ml.id] + "553"), host.status());
			assertFalse(new File(home, "up/refused/refused.bin").exists());
			assertTrue(host.applet.hasUploadError());
		}
		try (AppletHost host = AppletHost.start(params("/up/wrongpw", true, "wrong"), tmp.toURI().toURL())) {
			host.addFiles(a);
			host.upload();
			// PASS gets 530, which login does not accept (it expects 230 or 202), so the status
			// shows the FTPException's class name followed by the reply line starting with 530.
			assertTrue(host.status().contains(Ml.l_error[Ml.id] + ": org.obsavel.ftp.FTPException: 530"), host.status());
			// Login fails before any folder is made, so "wrongpw" never appears.
			assertFalse(new File(home, "up/wrongpw").exists());
			assertTrue(host.applet.hasUploadError());
		}
	}
}
