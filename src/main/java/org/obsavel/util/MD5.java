package org.obsavel.util;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/** MD5 digest and HMAC-MD5 (RFC 2104)
  */
public class MD5 {

    /** md5 digest of the string as lower-case hex
      */
      public static String md5(String s) {
         try {
            // The bytes use the platform's default charset, so the digest of non-ASCII text
            // depends on it.
            return hex(MessageDigest.getInstance("MD5").digest(s.getBytes()));
         }
         catch (GeneralSecurityException ex) {
            // Every Java platform must provide MD5, so this is not expected to happen.
            throw new IllegalStateException(ex);
         }
      }

    /** bytes as lower-case hex string
      */
      public static String hex(byte[] data) {
         StringBuffer sb = new StringBuffer();
         for (byte b : data) {
            // & 0xff gives 0..255, e.g. byte -1 gives "ff". %02x pads, e.g. 10 gives "0a".
            sb.append(String.format("%02x", b & 0xff));
         }
         return sb.toString();
      }

    /** keyed digest HMAC-MD5, e.g. for the SMTP AUTH CRAM-MD5
      */
      public static byte[] generateHMACMD5(byte[] data, byte[] key) {
         try {
            Mac mac = Mac.getInstance("HmacMD5");
            // Keys longer than the 64-byte block are hashed first by HMAC.
            mac.init(new SecretKeySpec(key, "HmacMD5"));
            return mac.doFinal(data);
         }
         catch (GeneralSecurityException ex) {
            throw new IllegalStateException(ex);
         }
      }

}
