package org.obsavel.util;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

/** Base64 en- and decoding (RFC 2045)
  */
public class Base64 {

    /** decode a base64 text, line breaks are ignored
      */
      public static byte[] decode(String s) throws IOException {
         try {
            // Invalid input throws IllegalArgumentException, which the caller receives as
            // IOException.
            return java.util.Base64.getMimeDecoder().decode(s.replaceAll("[\r\n]", "").getBytes("US-ASCII"));
         }
         catch (IllegalArgumentException ex) {
            throw new IOException("no base64 text: " + ex.getMessage());
         }
      }

    /** encode the bytes in one line
      */
      public static String encodeBytes(byte[] data) {
         // No line breaks, unlike encodeFromFile.
         return java.util.Base64.getEncoder().encodeToString(data);
      }

    /** encode the content of a file in lines of 76 characters (mail attachment)
      */
      public static String encodeFromFile(String path) throws IOException {
         // The whole file is held in memory. Lines are 76 characters, separated by CRLF.
         return java.util.Base64.getMimeEncoder().encodeToString(Files.readAllBytes(Paths.get(path)));
      }

}
