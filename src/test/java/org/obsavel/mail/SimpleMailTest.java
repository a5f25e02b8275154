/*
 * Tests SimpleMail against a small SMTP server that runs in a thread on a free local port. Smtp
 * accepts one connection and answers each command. It records every client line in got, and the
 * message lines between DATA and the closing dot in data. Each test creates a server, sends
 * through a SimpleMail bound to its port and joins the thread so both lists are complete. It then
 * checks the command order, headers, choice of authentication, MIME layout or errors.
 */
package org.obsavel.mail;

import static org.junit.jupiter.api.Assertions.*;

import java.io.*;
import java.net.*;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SimpleMailTest {

    /**
     * SMTP server for one connection: records the client's lines, accepts AUTH only for joe / pw.
     * Its lines end in CRLF only, and it reads them as ISO-8859-1.
     */
    static class Smtp extends Thread {
        /**
         * Port 0 lets the system pick a free port; the socket has a backlog of one and is bound to
         * loopback, and mail() reads the port back.
         */
        final ServerSocket ss = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
        /**
         * auth is the mechanism list announced after EHLO; reject is a recipient address that gets
         * 550 instead of being accepted.
         */
        final String auth, reject;
        /**
         * Filled by the server thread and read by the test only after join.
         */
        final List<String> got = new ArrayList<>(), data = new ArrayList<>();

        Smtp(String auth, String reject) throws IOException {
            this.auth = auth;
            this.reject = reject;
            // The socket is bound before the constructor body runs, so the client can connect as
            // soon as the object exists.
            start();
        }

        public void run() {
            // Both sockets close on leaving, so the server handles exactly one session.
            try (ServerSocket s0 = ss; Socket s = ss.accept()) {
                InputStream in = new BufferedInputStream(s.getInputStream());
                Writer out = new OutputStreamWriter(s.getOutputStream(), "ISO-8859-1");
                say(out, "220 test");
                String l;
                // Ends when the client closes the stream or sends QUIT.
                while ((l = readLine(in)) != null) {
                    got.add(l);
                    if (l.startsWith("EHLO")) {
                        say(out, "250-test\r\n250 AUTH " + auth);
                    } else if (l.equals("AUTH CRAM-MD5")) {
                        // The reply must be the Base64 of 'joe ' followed by the lowercase hex
                        // HMAC-MD5 of the challenge token, keyed with 'pw'.
                        say(out, "334 " + b64("<1.2@test>"));
                        Mac mac = Mac.getInstance("HmacMD5");
                        mac.init(new SecretKeySpec("pw".getBytes(), "HmacMD5"));
                        StringBuilder hex = new StringBuilder("joe ");
                        for (byte b : mac.doFinal("<1.2@test>".getBytes())) {
                            hex.append(String.format("%02x", b));
                        }
                        ok(out, readLine(in).equals(b64(hex.toString())));
                    } else if (l.equals("AUTH LOGIN")) {
                        // Sends two 334 prompts and reads the Base64 user line and password line
                        // that follow each one.
                        say(out, "334 VXNlcm5hbWU6");
                        String u = readLine(in);
                        say(out, "334 UGFzc3dvcmQ6");
                        // The non-short-circuit & makes the password line be read even when the
                        // user name is wrong, which keeps the exchange in step.
                        ok(out, u.equals(b64("joe")) & readLine(in).equals(b64("pw")));
                    } else if (l.startsWith("AUTH PLAIN ")) {
                        // PLAIN carries the credentials on the command line itself: Base64 of an
                        // empty authorisation id, then user and password, each preceded by NUL.
                        ok(out, l.substring(11).equals(b64("\0joe\0pw")));
                    } else if (l.startsWith("RCPT") && reject != null && l.contains(reject)) {
                        say(out, "550 no such user");
                    } else if (l.equals("DATA")) {
                        say(out, "354 go");
                        // Lines are stored exactly as sent, so dot-stuffed lines keep their
                        // doubled dot.
                        while (!(l = readLine(in)).equals(".")) {
                            data.add(l);
                        }
                        say(out, "250 queued");
                    } else if (l.equals("QUIT")) {
                        say(out, "221 bye");
                        break;
                    } else {
                        say(out, "250 ok");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /** a line ends in CRLF: a bare LF stays in it */
        static String readLine(InputStream in) throws IOException {
            StringBuilder l = new StringBuilder();
            for (int c; (c = in.read()) != -1;) {
                l.append((char) c);
                // A '\n' ends the line only after '\r', so a client that sends bare LF never
                // completes a line.
                if (l.length() > 1 && c == '\n' && l.charAt(l.length() - 2) == '\r') {
                    return l.substring(0, l.length() - 2);
                }
            }
            return null;
        }

        void ok(Writer out, boolean good) throws IOException {
            say(out, good ? "235 ok" : "535 bad");
        }

        void say(Writer out, String s) throws IOException {
            out.write(s + "\r\n");
            out.flush();
        }

        static String b64(String s) {
            // getBytes uses the platform default charset.
            return Base64.getEncoder().encodeToString(s.getBytes());
        }

        SimpleMail mail() {
            return new SimpleMail("127.0.0.1", ss.getLocalPort());
        }
    }

    @Test
    void sendsWithHeloToAndCc() throws Exception {
        Smtp smtp = new Smtp(null, null);
        smtp.mail().sendEmail("Me <me@x.org>", "Anna <a@x.org>; b@x.org", "c@x.org", "Hi", "Grüße", false);
        // Waits up to five seconds for the session to end before reading the recorded lists.
        smtp.join(5000);
        // Without authorisation the client greets with HELO and the host address, resets, and
        // sends one RCPT for each address in To and CC, with names stripped.
        assertEquals(Arrays.asList("HELO 127.0.0.1", "RSET", "MAIL FROM:<me@x.org>", "RCPT TO:<a@x.org>",
                "RCPT TO:<b@x.org>", "RCPT TO:<c@x.org>", "DATA", "QUIT"), smtp.got);
        // A bare address in To or CC is wrapped in angle brackets, and the German body survives
        // the ISO-8859-1 round trip.
        assertTrue(smtp.data.containsAll(Arrays.asList("From: Me <me@x.org>", "To: Anna <a@x.org>; <b@x.org>",
                "CC: <c@x.org>", "Subject: Hi", "Content-Type: text/plain; charset=iso-8859-1", "", "Grüße")));
    }

    @Test
    void authenticatesWithCramMd5LoginAndPlainInThatOrder() throws Exception {
        // Each case pairs the mechanisms the server offers with the AUTH line expected first:
        // CRAM-MD5 is preferred to LOGIN, and LOGIN to PLAIN.
        String[][] cases = { { "PLAIN LOGIN CRAM-MD5", "AUTH CRAM-MD5" }, { "PLAIN LOGIN", "AUTH LOGIN" },
                { "PLAIN", "AUTH PLAIN " + Smtp.b64("\0joe\0pw") } };
        for (String[] c : cases) {
            Smtp smtp = new Smtp(c[0], null);
            SimpleMail mail = smtp.mail();
            mail.setUseAuthorisation(true);
            mail.setMailUser("joe");
            mail.setMailPassword("pw");
            mail.sendEmail("me@x.org", "a@x.org", null, "s", "t", false);
            smtp.join(5000);
            // got.get(1) is the line right after EHLO, so authentication follows the greeting
            // directly.
            assertEquals(c[1], smtp.got.get(1), c[0]);
            assertTrue(mail.getAllResponses().contains("235 ok"), c[0]);
        }
    }

    @Test
    void bodyAutoHtmlDotsAndAttachments(@TempDir File dir) throws Exception {
        // The fixed seed gives the same 200 bytes on every run.
        byte[] bytes = new byte[200], bytes2 = { 1, 2, 3 };
        new Random(1).nextBytes(bytes);
        File f = new File(dir, "a.bin"), f2 = new File(dir, "b.bin");
        Files.write(f.toPath(), bytes);
        Files.write(f2.toPath(), bytes2);
        Smtp smtp = new Smtp(null, null);
        SimpleMail mail = smtp.mail();
        mail.setAutoHTML(true);
        mail.addAttachment(f);
        mail.addAttachment(f2);
        mail.sendEmail("me@x.org", "a@x.org", null, "s", ".top\n<b>x</b>\n.dot", false);
        smtp.join(5000);
        List<String> d = smtp.data;
        // the headers end with the multipart type and an empty line, then comes the preamble
        String type = d.get(d.indexOf("") - 1), boundary = "--" + type.substring(type.indexOf('=') + 1);
        assertTrue(type.startsWith("Content-Type: multipart/mixed; boundary="), type);
        assertTrue(d.get(d.indexOf("") + 1).startsWith("This is a multi-part message"));
        assertEquals(boundary, d.get(d.indexOf("") + 2));
        // With AutoHTML on, the <b> tag makes the body go out as text/html, and each body line
        // starting with a dot gets a second dot.
        assertTrue(d.containsAll(Arrays.asList("Content-Type: text/html; charset=iso-8859-1", "..top", "<b>x</b>", "..dot")));
        // The Base64 lines of the attachment start two lines after its disposition header.
        int i = d.indexOf("Content-Disposition: attachment; filename=\"a.bin\"") + 2;
        // 200 bytes give 67 groups of 4, so 268 Base64 characters, split into lines of 76: 76 + 76
        // + 76 + 40.
        assertEquals(Arrays.asList(76, 76, 76, 40), Arrays.asList(d.get(i).length(), d.get(i + 1).length(),
                d.get(i + 2).length(), d.get(i + 3).length()));
        assertArrayEquals(bytes, Base64.getMimeDecoder().decode(String.join("", d.subList(i, i + 4))));
        assertEquals(boundary, d.get(i + 4));
        i = d.indexOf("Content-Disposition: attachment; filename=\"b.bin\"") + 2;
        assertArrayEquals(bytes2, Base64.getMimeDecoder().decode(d.get(i)));
        // After the last attachment, only the closing boundary ending in '--' remains before the
        // dot.
        assertEquals(Arrays.asList(boundary + "--"), d.subList(i + 1, d.size()));
    }

    @Test
    void autoHtmlTakesTextWithLoneLessThanAsPlain() throws Exception {
        Smtp smtp = new Smtp(null, null);
        SimpleMail mail = smtp.mail();
        mail.setAutoHTML(true);
        // The preemptive timeout fails the test instead of letting it hang if sending blocks.
        assertTimeoutPreemptively(Duration.ofSeconds(5), () -> mail.sendEmail("me@x.org", "a@x.org", null, "s", "a < b", true));
        smtp.join(5000);
        // A lone '<' with no tag leaves the body as text/plain.
        assertTrue(smtp.data.containsAll(Arrays.asList("Content-Type: text/plain; charset=iso-8859-1", "a < b")));
    }

    @Test
    void emptyFromAndRejectedRecipientThrow() throws Exception {
        Smtp smtp = new Smtp(null, "bad@x.org");
        SimpleMail mail = smtp.mail();
        // The blank sender is rejected without using the server's single connection, since the
        // next send still reaches it.
        assertThrows(SimpleMailException.class, () -> mail.sendEmail(" ", "a@x.org", null, "s", "t", false));
        SimpleMailException ex = assertThrows(SimpleMailException.class,
                () -> mail.sendEmail("me@x.org", "a@x.org, bad@x.org", null, "s", "t", false));
        smtp.join(5000);
        // The message carries the server's 550 reply. The client still closes with QUIT and never
        // reaches DATA.
        assertTrue(ex.getMessage().startsWith("550"));
        assertEquals("QUIT", smtp.got.get(smtp.got.size() - 1));
        assertFalse(smtp.got.contains("DATA"));
    }
}
