package org.obsavel.ftp;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * FTP client after RFC 959. Each command throws FTPException when the server answers with another
 * reply than the expected one.
 */
public class FTPClient {

  /**
   * find() takes the first six comma-separated numbers anywhere in the reply, so the text around
   * the parentheses may vary.
   */
  private static final Pattern PASV_ADDRESS = Pattern.compile("(\\d+),(\\d+),(\\d+),(\\d+),(\\d+),(\\d+)");

  private Socket control = null;
  private BufferedReader in = null;
  private Writer out = null;
  private int timeout = 0;
  private FTPConnectMode connect_mode = FTPConnectMode.PASV;

  private int reply_code = 0;
  private String reply_text = "";

  /**
   * Connects to the server and reads its greeting.
   */
  public FTPClient(String host, int port) throws IOException, FTPException {
    control = new Socket(host, port);
    in = new BufferedReader(new InputStreamReader(control.getInputStream(), "UTF-8"));
    out = new OutputStreamWriter(control.getOutputStream(), "UTF-8");
    // The greeting must be 220; a multi-line greeting is read up to its last line.
    check(220);
  }

  /**
   * Timeout in milliseconds for the replies and the data connections, 0 waits for ever.
   */
  public void setTimeout(int millis) throws IOException {
    timeout = millis;
    // Only the control socket changes here; data sockets take the value when they are opened.
    control.setSoTimeout(millis);
  }

  public void login(String user, String password) throws IOException, FTPException {
    // 331: the server asks for the password, 230: logged in without one
    if (command("USER " + user, 230, 331) == 331) {
      // 202 means the server needs no password after all.
      command("PASS " + password, 230, 202);
    }
  }

  public void setType(FTPTransferType type) throws IOException, FTPException {
    command("TYPE " + (type == FTPTransferType.ASCII ? "A" : "I"), 200);
  }

  public void setConnectMode(FTPConnectMode mode) {
    connect_mode = mode;
  }

  public void chdir(String dir) throws IOException, FTPException {
    command("CWD " + dir, 250);
  }

  public void mkdir(String dir) throws IOException, FTPException {
    command("MKD " + dir, 257);
  }

  public void site(String cmd) throws IOException, FTPException {
    command("SITE " + cmd, 200, 202);
  }

  /**
   * Stores the local file under remote_name in the current directory of the server.
   */
  public void put(String local_path, String remote_name) throws IOException, FTPException {
    InputStream fin = new FileInputStream(local_path);
    try {
      Socket data = null;
      ServerSocket listener = null;

      if (connect_mode == FTPConnectMode.ACTIVE)
        listener = openPort();
      else
        data = openPasv();

      try {
        // 125 means the data connection is already open, 150 that it is about to open. In active
        // mode the server connects only after STOR, so accept must follow this command.
        command("STOR " + remote_name, 125, 150);

        if (listener != null) {
          // The listener's timeout bounds this wait; 0 waits for ever.
          data = listener.accept();
          data.setSoTimeout(timeout);
        }

        OutputStream dout = data.getOutputStream();
        byte[] buf = new byte[8192];
        int len;
        while ((len = fin.read(buf)) > 0) {
          dout.write(buf, 0, len);
        }
        dout.flush();
      }
      finally {
        // Closing the data connection ends the file for the server.
        if (data != null)
          data.close();
        if (listener != null)
          listener.close();
      }

      // Read only after the data socket is closed, because the server sends 226 once it has the
      // whole file.
      check(226, 250);
    }
    finally {
      fin.close();
    }
  }

  public void quit() throws IOException, FTPException {
    try {
      command("QUIT", 221);
    }
    finally {
      control.close();
    }
  }

  /**
   * PASV: the server names the address of the data connection, "227 ... (h1,h2,h3,h4,p1,p2)".
   */
  private Socket openPasv() throws IOException, FTPException {
    command("PASV", 227);

    Matcher m = PASV_ADDRESS.matcher(reply_text);
    if (!m.find())
      throw new IOException("Invalid PASV reply: " + reply_text);

    String host = m.group(1) + "." + m.group(2) + "." + m.group(3) + "." + m.group(4);
    int port = Integer.parseInt(m.group(5)) * 256 + Integer.parseInt(m.group(6));

    Socket data = new Socket();
    // A timeout of 0 connects without a limit.
    data.connect(new InetSocketAddress(host, port), timeout);
    data.setSoTimeout(timeout);
    return data;
  }

  /**
   * PORT: the server connects to a local server socket on the address of the control
   * connection.
   */
  private ServerSocket openPort() throws IOException, FTPException {
    // Port 0 takes any free port. A backlog of 1 allows one data connection. The listener is bound
    // to the interface the control connection uses.
    ServerSocket listener = new ServerSocket(0, 1, control.getLocalAddress());
    try {
      listener.setSoTimeout(timeout);

      // & 0xff turns the signed bytes into 0..255, e.g. -64 gives 192.
      byte[] addr = control.getLocalAddress().getAddress();
      int port = listener.getLocalPort();
      // High byte, then low byte: 50000 gives "195,80".
      command("PORT " + (addr[0] & 0xff) + "," + (addr[1] & 0xff) + "," + (addr[2] & 0xff) + "," + (addr[3] & 0xff)
          + "," + (port >> 8) + "," + (port & 0xff), 200);
    }
    catch (IOException | FTPException ex) {
      // The caller never gets the listener on failure, so it is closed here.
      listener.close();
      throw ex;
    }
    return listener;
  }

  /**
   * Sends the command and reads its reply, which must be one of expected.
   */
  private int command(String cmd, int... expected) throws IOException, FTPException {
    out.write(cmd + "\r\n");
    out.flush();
    return check(expected);
  }

  private int check(int... expected) throws IOException, FTPException {
    // reply_code and reply_text are overwritten by each reply.
    readReply();

    for (int code : expected) {
      if (code == reply_code)
        return reply_code;
    }
    throw new FTPException(reply_text, reply_code);
  }

  /**
   * Reads one reply. A multi-line reply starts with "nnn-" and ends with the line "nnn ".
   */
  private void readReply() throws IOException {
    String line = readLine();

    if (line.length() > 3 && line.charAt(3) == '-') {
      String last = line.substring(0, 3) + " ";
      // Inner lines may start with anything; only the same code followed by a space ends the
      // reply.
      while (!line.startsWith(last)) {
        line = readLine();
      }
    }

    try {
      // A line shorter than three characters or without a numeric code becomes an IOException.
      reply_code = Integer.parseInt(line.substring(0, 3));
    }
    catch (RuntimeException ex) {
      throw new IOException("Invalid FTP reply: " + line);
    }
    // Only the last line is kept, so a multi-line reply's earlier lines never reach FTPException
    // or the PASV parsing.
    reply_text = line;
  }

  private String readLine() throws IOException {
    String line = in.readLine();
    // Without this, the loop in readReply would get null and fail on startsWith.
    if (line == null)
      throw new EOFException("FTP server closed the connection");
    return line;
  }


}
