/*
 * Stand-in for Sun's old JPEG codec (com.sun.image.codec.jpeg): the encoder's settings, here
 * only the quality.
 */
package com.sun.image.codec.jpeg;

public class JPEGEncodeParam {

	float quality = 0.75f;

	/**
	 * force_baseline is ignored here, unlike Sun's codec, which limited quantization tables to
	 * baseline.
	 */
	public void setQuality(float quality, boolean force_baseline) {
		this.quality = quality;
	}
}
