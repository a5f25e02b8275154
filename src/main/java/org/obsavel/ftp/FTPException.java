package org.obsavel.ftp;

/**
 * A reply of the FTP server other than the one the command expects. The message is the reply's
 * last line.
 */
public class FTPException extends Exception {

  private static final long serialVersionUID = 3502719144837263108L;

  private int reply_code = 0;

  /**
   * reply_code is the code parsed from the reply. msg is its last line, which starts with the same
   * code.
   */
  public FTPException(String msg, int reply_code) {
    super(msg);
    this.reply_code = reply_code;
  }

  /**
   * The server's three-digit reply code.
   */
  public int getReplyCode() {
    return reply_code;
  }


}
