/*
 * Private constructor limits the mode values to the two shared instances ACTIVE and PASV.
 */
package org.obsavel.ftp;

public class FTPConnectMode {

  public static FTPConnectMode ACTIVE = new FTPConnectMode();
  public static FTPConnectMode PASV = new FTPConnectMode();

  private FTPConnectMode() {
    super();
  }


}
