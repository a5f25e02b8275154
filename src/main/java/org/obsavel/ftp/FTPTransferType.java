package org.obsavel.ftp;

/**
 * The private constructor keeps ASCII and BINARY the only instances, so they can be compared with
 * ==.
 */
public class FTPTransferType {

  public static FTPTransferType ASCII = new FTPTransferType();
  public static FTPTransferType BINARY = new FTPTransferType();

  private FTPTransferType() {
    super();
  }


}
