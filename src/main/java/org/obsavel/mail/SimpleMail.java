/*
 * Sends one message over a plain SMTP socket: sendEmail connects, greets with HELO (or EHLO plus a
 * CRAM-MD5, LOGIN or PLAIN login), names the sender and every recipient, then streams headers, a
 * text or HTML body and any base64 file parts before QUIT. All socket traffic goes through write
 * and read. write records each command in last_command and all_commands, and read gathers each
 * reply into last_response and all_responses and checks its code. The reader and writer fields are
 * created and closed inside each sendEmail call, which is why that method is synchronized.
 * Credentials, timeout and the attachment list stay on the instance across calls.
 */
package org.obsavel.mail;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;

import org.obsavel.util.Base64;
import org.obsavel.util.MD5;
import org.obsavel.util.StringUtil;

/**
 * SimpleMail - A Java class for sending Mails via SMTP
 * <p>
 * Usage:
 *
 * <pre>
 * SimpleMail mail = new SimpleMail(&quot;smtp-server&quot;);
 *
 * mail.setMailUser(&quot;smtpusername&quot;);
 * mail.setMailPassword(&quot;smtppassword&quot;);
 * mail.sendEmail(&quot;name &lt;senderuser@server&gt;&quot;, &quot;name &lt;receiver1@server&gt; ; name &lt;receiver2@host&gt;&quot;, &quot;name &lt;receiver3@host&gt;&quot;, &quot;subject&quot;, &quot;The body of mail&quot;, false);
 *
 * Not: smtp-server is a mailserver for outgoing messages, the from email can be fake!
 * </pre>
 */
public class SimpleMail {

    /**
     * Only open while sendEmail runs; write and read use them and the finally block closes them.
     */
    private BufferedWriter os = null;
    private BufferedReader is = null;
    /**
     * Used both as the connect timeout and as the socket read timeout, in milliseconds.
     */
    private int timeout = 10000;
    private int port = 25;
    private String smtp_server = "";
    /**
     * Cleared at the start of each sendEmail, so after a failure they hold the full dialog of that
     * attempt only.
     */
    private String all_commands = "";
    private String all_responses = "";
    private String last_command = "";
    private String last_response = "";
    /**
     * When true, sendEmail ignores its isHTML argument and runs the isHTML(text) check instead.
     */
    private boolean auto_html = false;
    private boolean use_mail_auth = false;
    private String mail_user = "";
    private String mail_pw = "";
    /**
     * Holds File objects, cast back when each attachment part is written.
     */
    private ArrayList attach_list = new ArrayList();

    /**
     * Splits one "Name <addr>" entry into a display name and a bare address, with line breaks
     * already turned to spaces.
     */
    private class MailAddress {

        public String realname = "";
        public String email = "";

        public MailAddress(String address) {
            address = stripLineBreaks(address);
            int p = address.indexOf('<');
            // A name is taken only if text comes before '<'. "Ann <a@x>" gives realname "Ann" and
            // email "a@x>", while "<a@x>" (p is 0) leaves realname empty.
            if (p != -1 && p > 0) {
                this.realname = address.substring(0, p).trim();
                this.email = address.substring(p + 1).trim();
            } else {
                this.email = address.trim();
            }
            // Drops the brackets, including the '>' left over from the substring above, so "a@x>"
            // becomes "a@x".
            this.email = StringUtil.remove(this.email, '<');
            this.email = StringUtil.remove(this.email, '>');
        }
    }

    public SimpleMail(String smtp_server) {
        this.smtp_server = smtp_server;
    }

    public SimpleMail(String smtp_server, int port) {
        this.smtp_server = smtp_server;
        this.port = port;
    }

    public String getMailPassword() {
        return mail_pw;
    }

    public void setMailPassword(String pw) {
        this.mail_pw = pw;
    }

    public boolean isUseAuthorisation() {
        return use_mail_auth;
    }

    public void setUseAuthorisation(boolean use_auth) {
        this.use_mail_auth = use_auth;
    }

    public String getMailUser() {
        return mail_user;
    }

    public void setMailUser(String user) {
        this.mail_user = user;
    }

    public void setAutoHTML(boolean bool) {
        auto_html = bool;
    }

    public void setTimeout(int millis) {
        timeout = millis;
    }

    public String getAllCommands() {
        return all_commands;
    }

    public String getAllResponses() {
        return all_responses;
    }

    public String getLastCommand() {
        return last_command;
    }

    public String getLastResponse() {
        return last_response;
    }

    public void addAttachment(File file) {
        attach_list.add(file);
    }

    public void removeAttachment(File file) {
        attach_list.remove(file);
    }

    public void removeAllAttachements() {
        attach_list.clear();
    }

    /**
     * Any failure after the connection is open is rethrown as SimpleMailException once a QUIT has
     * been tried. Errors from resolving or connecting happen before the try block and leave the
     * method as they were thrown. ccAddr may be null.
     */
    final public synchronized void sendEmail(String fromAddr, String toAddr, String ccAddr, String subject, String text, boolean isHTML) throws IOException, Exception {
        this.last_response = "";
        this.last_command = "";
        this.all_responses = "";
        this.all_commands = "";
        if (smtp_server == null || smtp_server.length() == 0) {
            throw new SimpleMailException("Invalid SMTP-Server");
        }
        if (fromAddr == null || fromAddr.trim().length() == 0 || toAddr == null || toAddr.trim().length() == 0) {
            throw new SimpleMailException("Invalid E-Mail-Adress");
        }
        MailAddress fromAddress = new MailAddress(fromAddr);
        MailAddress[] toAddressList = splitEmailAdresses(toAddr);
        MailAddress[] ccAddressList = splitEmailAdresses(ccAddr);
        // Detection replaces the caller's flag entirely, so an explicit true can turn into false.
        if (auto_html) {
            isHTML = isHTML(text);
        }
        // Decides whether the message is multipart/mixed with boundaries or a single text part.
        boolean has_attaches = (attach_list.size() > 0);
        SocketAddress addr = new InetSocketAddress(smtp_server, port);
        Socket so = new Socket();
        so.setKeepAlive(true);
        so.connect(addr, timeout);
        // the parts declare iso-8859-1
        os = new BufferedWriter(new OutputStreamWriter(so.getOutputStream(), "ISO-8859-1"));
        is = new BufferedReader(new InputStreamReader(so.getInputStream()));
        // Set after connect, so every readLine in read fails once a reply takes longer than
        // timeout.
        so.setSoTimeout(timeout);

        try {
            // Waits for the server greeting before anything is sent.
            this.read("220");
            if (use_mail_auth) {
                this.write("EHLO " + smtp_server);
                this.read("250");
                // Searches everything received so far, including the greeting and every EHLO line,
                // and prefers CRAM-MD5, then LOGIN, then PLAIN.
                if (this.all_responses.indexOf("CRAM-MD5") != -1) {
                    this.write("AUTH CRAM-MD5");
                    this.read("334");
                    // Skips the "334 " prefix, which leaves the base64 challenge.
                    String challenge = this.last_response.substring(4);
                    challenge = new String(org.obsavel.util.Base64.decode(challenge));
                    // The reply is "user hexdigest" in base64, where the digest is an HMAC-MD5 of
                    // the decoded challenge with the password.
                    challenge = MD5.hex(MD5.generateHMACMD5(challenge.getBytes(), this.mail_pw.getBytes()));
                    challenge = org.obsavel.util.Base64.encodeBytes((this.mail_user + " " + challenge).getBytes());
                    this.write(challenge);
                    this.read("235");
                } else if (this.all_responses.indexOf("LOGIN") != -1) {
                    this.write("AUTH LOGIN");
                    this.read("334");
                    this.write(org.obsavel.util.Base64.encodeBytes(this.mail_user.getBytes()));
                    this.read("334");
                    this.write(org.obsavel.util.Base64.encodeBytes(this.mail_pw.getBytes()));
                    this.read("235");
                } else if (this.all_responses.indexOf("PLAIN") != -1) {
                    // PLAIN credentials are NUL, user, NUL, password (no authorization identity),
                    // base64-encoded and sent on the AUTH line itself.
                    char nul = (char) 0x0;
                    String credentials = nul + this.mail_user + nul + this.mail_pw;
                    this.write("AUTH PLAIN " + org.obsavel.util.Base64.encodeBytes(credentials.getBytes()));
                    this.read("235");
                } else {
                    throw new SimpleMailException("Server accept no SMTP-Authorization-Method: CRAM-MD5, LOGIN, PLAIN");
                }
            } else {
                this.write("HELO " + smtp_server);
                this.read("250");
            }
            // Starts a fresh transaction before MAIL FROM.
            this.write("RSET");
            this.read("250");
            this.write("MAIL FROM:<" + fromAddress.email + ">");
            this.read("250");
            // Each recipient must be accepted with 250, otherwise read throws and the send is
            // abandoned.
            for (int i = 0; i < toAddressList.length; i++) {
                this.write("RCPT TO:<" + toAddressList[i].email + ">");
                this.read("250");
            }
            // CC addresses become envelope recipients too; they differ from To only in the header
            // written below.
            for (int i = 0; i < ccAddressList.length; i++) {
                this.write("RCPT TO:<" + ccAddressList[i].email + ">");
                this.read("250");
            }
            this.write("DATA");
            this.read("354");
            // Header lines begin after the 354 reply, and the first empty line written ends them.
            this.write("From: " + fromAddress.realname + " <" + fromAddress.email + ">");
            this.write("To: " + joinEmailAdresses(toAddressList));
            String cc = joinEmailAdresses(ccAddressList);
            // With no CC addresses the CC header is left out.
            if (cc.trim().length() > 0) {
                this.write("CC: " + cc);
            }
            this.write("Subject: " + stripLineBreaks(subject));
            this.write("Date: " + Calendar.getInstance().getTime().toString());
            // The boundary is the MD5 text of the current time in milliseconds.
            String boundary = MD5.md5(String.valueOf(new Date().getTime()));
            this.write("Mime-Version: 1.0");
            // For multipart messages the outer headers, a blank line and the preamble come first.
            // The first boundary then opens the body part, whose own headers follow.
            if (has_attaches) {
                this.write("Content-Type: multipart/mixed; boundary=" + boundary);
                this.write("");
                this.write("This is a multi-part message in MIME format -- Dies ist eine mehrteilige Nachricht im MIME-Format");
                this.write("--" + boundary);
            }
            // Both branches dot-stuff the body so that no body line ends the DATA section early.
            if (isHTML) {
                this.write("Content-Type: text/html; charset=iso-8859-1");
                this.write("Content-Transfer-Encoding: 7bit");
                this.write("");
                this.write(encodeDot(text));
            } else {
                this.write("Content-Type: text/plain; charset=iso-8859-1");
                this.write("Content-Transfer-Encoding: 8bit");
                this.write("");
                this.write(encodeDot(text));
            }
            if (has_attaches) {
                File f;
                String file_content;
                for (int i = 0; i < attach_list.size(); i++) {
                    f = (File) attach_list.get(i);
                    this.write("--" + boundary);
                    this.write("Content-Type: application/octetstream; name=\"" + stripLineBreaks(f.getName()) + "\"");
                    this.write("Content-Transfer-Encoding: base64");
                    this.write("Content-Disposition: attachment; filename=\"" + stripLineBreaks(f.getName()) + "\"");
                    this.write("");
                    file_content = org.obsavel.util.Base64.encodeFromFile(f.getAbsolutePath());
                    write(file_content);
                    // The closing delimiter comes only after the last attachment, so it marks the
                    // end of the multipart body.
                    if ((i + 1) == attach_list.size()) {
                        this.write("--" + boundary + "--");
                    }
                }
            }
            // A lone dot ends DATA, and the 250 reply means the server accepted the message.
            this.write(".");
            this.read("250");
            this.write("QUIT");
            this.read("221");
            // Returning from try still runs finally, which closes the streams and the socket.
            return;
        } catch (Exception ex) {
            // On any failure a QUIT is still sent; if it fails too, the original exception is the
            // one thrown.
            try {
                this.write("QUIT");
                this.read("221");
            } catch (Exception quit_ex) {
            }
            // The new exception carries the original message and stack trace.
            throw new SimpleMailException(ex);
        } finally {
            is.close();
            os.close();
            so.close();
        }
    }

    /**
     * A null command is skipped entirely. all_commands stores the text as given, with \n
     * separators.
     */
    private void write(String command) throws IOException {
        if (command != null) {
            last_command = command;
            all_commands += command + "\n";
            // SMTP lines end in CRLF, also those inside a multi-line text
            os.write(command.replaceAll("\r?\n", "\r\n"));
            os.write("\r\n");
            // Flushed at once so the server has the line before read blocks on a reply.
            os.flush();
        }
    }

    /**
     * Reads one SMTP reply, which may span several lines. "250-SIZE" continues it and "250 HELP"
     * ends it. A null expectation skips the code check. If the stream ends first, the check is
     * made against the last line seen.
     */
    private void read(String start_expection) throws IOException, SimpleMailException {
        String line;
        while ((line = this.is.readLine()) != null) {
            last_response = line;
            this.all_responses += last_response + "\n";
            // A line of the code alone is a last line too.
            if (last_response.length() < 4 || last_response.substring(3, 4).equals(" ")) {
                break;
            }
        }
        if (start_expection != null && !last_response.startsWith(start_expection)) {
            throw new SimpleMailException(last_response);
        }
    }

    /**
     * Turns CR and LF into spaces so a value cannot start a new header line. Null passes through.
     */
    private String stripLineBreaks(String value) {
        if (value == null) {
            return null;
        }
        return value.replace('\r', ' ').replace('\n', ' ');
    }

    /**
     * Doubles a dot at the start of the text and after each newline. Example: ".a\n.b" becomes
     * "..a\n..b".
     */
    private String encodeDot(String line) {
        String result = line;
        if (line.startsWith(".")) {
            result = "." + result;
        }
        // every further line starting with a dot gets doubled as well
        result = result.replace("\n.", "\n..");
        return result;
    }

    /**
     * True when some tag "<x ...>" is later closed by "</x>". For "<b class=a>hi</b>" the tag is
     * cut to "b" and "</b>" is found.
     */
    private boolean isHTML(String text) {
        boolean rc = false;
        int p = 0;
        // The loop stops at the end of the text or when a '<' has no '>' after it.
        while (!rc && p != -1) {
            p = text.indexOf('<', p);
            if (p != -1) {
                int p2 = text.indexOf('>', p + 1);
                if (p2 != -1) {
                    // Only the part before the first space counts as the tag name, so attributes
                    // do not affect the closing-tag search.
                    String tag = text.substring(p + 1, p2).trim();
                    int p3 = tag.indexOf(' ');
                    if (p3 != -1) {
                        tag = tag.substring(0, p3);
                    }
                    if (text.indexOf("</" + tag + ">", p2) != -1) {
                        rc = true;
                    }
                    p = p2 + 1;
                } else {
                    p = -1;
                }
            }
        }
        return rc;
    }

    /**
     * Splits on ';' and ','. StringTokenizer skips empty pieces, so "a@x;;b@y" gives two
     * addresses. A null input gives an empty array.
     */
    public MailAddress[] splitEmailAdresses(String s) {
        MailAddress[] list = new MailAddress[0];
        if (s != null) {
            StringTokenizer st = new StringTokenizer(s, ";,");
            list = new MailAddress[st.countTokens()];
            int i = 0;
            while (st.hasMoreTokens()) {
                String tok = st.nextToken();
                list[i] = new MailAddress(tok);
                i++;
            }
            return list;
        } else {
            return list;
        }
    }

    /**
     * Builds the header form, for example "Ann <a@x>; <b@y>". An empty list gives "".
     */
    public String joinEmailAdresses(MailAddress[] list) {
        String s = "";
        for (int i = 0; i < list.length; i++) {
            if (i > 0) {
                s += "; ";
            }
            if (list[i].realname.length() > 0) {
                s += list[i].realname + " ";
            }
            s += "<" + list[i].email + ">";
        }
        return s;
    }
}
