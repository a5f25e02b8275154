/*
 * Stand-in for Sun's old JPEG codec (com.sun.image.codec.jpeg), which the JDK no longer has.
 * Only the members this project calls; the JPEG is written through javax.imageio.
 */
package com.sun.image.codec.jpeg;

import java.io.OutputStream;

public class JPEGCodec {

	public static JPEGImageEncoder createJPEGEncoder(OutputStream out) {
		return new JPEGImageEncoder(out);
	}
}
