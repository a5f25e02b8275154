/*
 * Holds the settings of one signature: an optional image, a text with its font and colour, a
 * placement from a fixed set of positions and a transparency value. All of them are set once by
 * the constructor and only read back through getters, while the check methods report whether an
 * image, a non-blank text or at least one of them is present.
 */
package org.obsavel.httpupload.div;

import java.awt.Color;
import java.awt.Font;
import java.awt.Image;

public class Signature {


	public enum Position {
		CENTER, TOP_LEFT, TOP_CENTER, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_CENTER, BOTTOM_RIGHT;
	}
	
	/**
	 * The only constructor assigns every field, so these initial values are always replaced.
	 */
	private Image sign_img = null;
	private String sign_text = "";
	private Font sign_font = null; 
	private Color sign_color = null;
	private Position sign_pos = Position.CENTER;
	private float sign_trans = 100.0f; 

	
	public Signature(Image sign_img, String sign_text, Font sign_font, Color sign_color, Position sign_pos, float sign_trans) {
		super();
		this.sign_img = sign_img;
		this.sign_text = sign_text;
		this.sign_font = sign_font;
		this.sign_color = sign_color;
		this.sign_pos = sign_pos;
		this.sign_trans = sign_trans;
	}

	/**
	 * True when an image or a non-blank text is present; a null image with text "   " gives false.
	 */
	public boolean isValidSignature() {
		if (!isValidPictureSignature() && !isValidTextSignature()) return false;
		return true;
	}

	public boolean isValidPictureSignature() {
		if (sign_img==null) return false;
		return true;
	}

	
	public boolean isValidTextSignature() {
		// Text made only of spaces counts as missing, the same as null.
		if (sign_text==null || sign_text.trim().length()<=0) return false;
		return true;
	}

	
	public Image getSignImage() {
		return sign_img;
	}


	public String getSignText() {
		return sign_text;
	}


	public Font getSignFont() {
		return sign_font;
	}


	public Color getSignColor() {
		return sign_color;
	}


	public Position getSignPos() {
		return sign_pos;
	}


	public float getSignTransparence() {
		return sign_trans;
	}

	
}
