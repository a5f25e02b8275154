/*
 * Holds the program's settings as public static fields with defaults, filled from name/value pairs
 * by setParameter and read back as strings by getParameter. setParameter matches the name ignoring
 * case and converts the value with a typed helper that keeps the current value on null or
 * unparseable input. getParameter finds the field by its exact name through reflection and formats
 * colours and fonts in the form the helpers parse again. Setting ISOLanguage also replaces the
 * maxFiles warning and the four button labels with language strings, so the order parameters
 * arrive in matters. isPicture and equalsFileExtension test file names against comma-separated
 * extension lists.
 */
package org.obsavel.httpupload;

import java.awt.Color;
import java.awt.Font;
import java.awt.SystemColor;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;

import org.obsavel.httpupload.div.Signature;
import org.obsavel.util.Base64;
import org.obsavel.util.StringUtil;

public class Global
{
	public final static String Version     = "1.92";
	public final static String AppletInfo  = "Copyright by Example Soft 2006, HTTPUpload Version " + Version;

	/**
	 * Names of the supported parameters; each one has a matching branch in setParameter.
	 * FTPPWCrypt and HTTPAuthPWCrypt have no field of that name, so getParameter returns an empty
	 * string for them.
	 */
	public final static String[] ParamEnum =
	{ "ISOLanguage",
	  "maxFiles", 
	  "maxFilesWarning",
	  "UploadURL",
	  "startScriptURL",
	  "finalScriptURL",
	  "finalBrowserURL",
	  "cancelOnError",
	  "FTPServer", 
	  "FTPPort", 
	  "FTPDirectory", 
	  "FTPUser", 
	  "FTPPW", 
	  "FTPPWCrypt", 
	  "FTPChmod", 
	  "HTTPAuthUser", 
	  "HTTPAuthPW", 
	  "HTTPAuthPWCrypt",
	  "FilterExtensions", 
	  "PictureExtensions", 
	  "resizeImageWidth", 
	  "resizeImageHeight", 
	  "resizeQuality", 
      "useFTP",
      "FTPPassivMode",
      "limitedFiles",
      "Filefilter",
      "onlyMinResize",
      "resizeImage",
      "autoRotate",
      "EXIFSupport",
      "RecursivSelection",
      "transmitDirectory",
      "leaveFilesInList",
      "safedFilenames",
      "Sound",
      "labelAddButton",
      "labelRemoveButton",
      "labelUploadButton",
      "labelCancelButton",
      "BackgroundColor",
      "TextColor",
      "StatusColor",
      "LayoutType",
      "SignatureText",
      "SignatureFont",
      "SignatureColor",
      "SignaturePosition",
      "SignatureURL",
      "SignatureTransparence",
      "traceOutput",
      "IconSize",
      "lastSelectedDirectory"
	};
	
	public final static String DEFAULT_PICS_EXT = "jpg,jpeg,png,gif,bmp,tif,tiff,pic";
	
	/**
	 * Both values are read from system properties once, when the class is loaded.
	 */
	public final static String WORK_DIR = System.getProperty("java.io.tmpdir");
	public final static String FILE_SEP = System.getProperty("file.separator");	
	
	public final static String UPLOAD_DIR_PARAM = "CLIENT_DIRECTORY";

	//define Parameter, their DefaultValue
	public static String  ISOLanguage           = "";
	/**
	 * These defaults stay in effect until setParameter overwrites them, and the field names double
	 * as the names getParameter looks up.
	 */
	public static int     maxFiles              = 50;
	public static String  maxFilesWarning       = "";	
	public static String  UploadURL        	    = "";
	public static String  startScriptURL        = "";
	public static String  finalScriptURL        = "";
	public static String  finalBrowserURL       = "";
	public static boolean cancelOnError         = false;
	public static String  FTPServer             = "";
	public static int     FTPPort               = 21;
	public static String  FTPDirectory          = "";
	public static String  FTPUser               = "";
	public static String  FTPPW                 = "";
	public static String  FTPChmod              = "";
	public static String  HTTPAuthUser          = "";
	public static String  HTTPAuthPW            = "";
	public static String  FilterExtensions      = "";
	public static String  PictureExtensions 	= DEFAULT_PICS_EXT;
	public static int     resizeImageWidth      = 500;
	public static int     resizeImageHeight     = 500;
	public static int     resizeQuality         = 82;
	public static boolean useFTP                = false;
	public static boolean FTPPassivMode 		= true;
	public static boolean limitedFiles          = false;
	public static boolean Filefilter            = false;
	public static boolean onlyMinResize         = true;
	public static boolean resizeImage           = false;
	public static boolean autoRotate    		= false;
	public static boolean EXIFSupport        	= true;
	public static boolean RecursivSelection     = false;
	public static boolean transmitDirectory     = false;
	public static boolean leaveFilesInList      = false;
	public static boolean safedFilenames        = false;
	public static boolean Sound                 = false;	
	public static String  labelAddButton        = "";
	public static String  labelRemoveButton     = "";
	public static String  labelUploadButton     = "";
	public static String  labelCancelButton     = "";
    public static Color   BackgroundColor       = SystemColor.control;
    public static Color   TextColor             = SystemColor.controlText;
    public static Color   StatusColor           = SystemColor.window;
    public static int     LayoutType            = 1;
    public static String  SignatureText         = "";
    public static Font    SignatureFont         = null;
    public static Color   SignatureColor        = Color.WHITE;
    public static Signature.Position SignaturePosition = Signature.Position.BOTTOM_LEFT;
    public static String  SignatureURL          = "";
    public static float   SignatureTransparence = 100.0F;
    public static boolean traceOutput           = false;
    public static int     IconSize              = 150;
    /**
     * This is null by default, so getParameter reports the string "null" until it is set.
     */
    public static String  lastSelectedDirectory = null;
    
	//Codebase-Variable
    public static String  APPLET_CODE_BASE = "";
	
	//Map mit den HTMLUpload-ParameterValues
	public static HashMap<String, String> HTMLUploadParamValues = new HashMap<String, String>();
	
	//DefaultValues 
	public static boolean running = false;
	public static boolean cancel = false;
	public static boolean upload_ret_code = false;
	public static boolean set_buttons_enable = true;

	
	/**
	 * The field is looked up by exact, case-sensitive name, unlike in setParameter. Colours come
	 * back as "#RRGGBB" and fonts as name-STYLE-size, while numbers, booleans and strings go
	 * through String.valueOf. A null or unknown name, or any reflection error, yields an empty
	 * string.
	 */
	public static String getParameter(String p)
	{
		String v = "";

		if (p != null)
		{
			try
			{
				Field fi = Global.class.getField(p);
				Object obj = fi.get(null);
				
				if (obj instanceof Color)
				{
					v = getHexColor((Color)obj);
				}
				else if (obj instanceof Font)
				{
					v = getFontString((Font)obj);
				}
				else
				{
					v = String.valueOf(obj);
				}
				
			}
			catch (NoSuchFieldException e)
			{

			}
			catch (Exception e)
			{

			}
		}

		return v;
	}	
	
	
	/**
	 * get Parameter-Values from Client and overwrite default values if valid
	 * @param p Parameter String
	 * @param v Value String
	 */
	public static void setParameter(String p, String v)
	{
		// A null name does nothing, and an unknown name falls through every branch and is ignored.
		// A null value keeps the current setting in each helper.
		if (p != null)
		{
			if (p.equalsIgnoreCase("ISOLanguage"))
			{
				ISOLanguage = getString(v, ISOLanguage);
				// Setting the language overwrites maxFilesWarning and all four button labels.
				// Those parameters must therefore come after ISOLanguage to keep custom values,
				// and maxFiles must come before it for the warning to show the right count.
				Ml.setISOSprache(ISOLanguage);
				setGlobalLanguageVariables();
			}
			else
			if (p.equalsIgnoreCase("maxFiles"))
			{
				maxFiles = getInteger(v, maxFiles);
			}
			else
			if (p.equalsIgnoreCase("maxFilesWarning"))
			{
				maxFilesWarning = getString(v, maxFilesWarning);
			}
			else
			if (p.equalsIgnoreCase("UploadURL"))
			{
				UploadURL = getURLString(v, UploadURL);
			}
			else
			if (p.equalsIgnoreCase("startScriptURL"))
			{
				startScriptURL = getURLString(v, startScriptURL);
			}
			else
			if (p.equalsIgnoreCase("finalScriptURL"))
			{
				finalScriptURL = getURLString(v, finalScriptURL);
			}
			else
			if (p.equalsIgnoreCase("finalBrowserURL"))
			{
				finalBrowserURL = getURLString(v, finalBrowserURL);
			}
			else
			if (p.equalsIgnoreCase("cancelOnError"))
			{
				cancelOnError = getBool(v, cancelOnError);
			}
			else
			if (p.equalsIgnoreCase("FTPServer"))
			{
				FTPServer = getString(v, FTPServer);
			}
			else
			if (p.equalsIgnoreCase("FTPPort"))
			{
				FTPPort = getInteger(v, FTPPort);
			}
			else
			if (p.equalsIgnoreCase("FTPDirectory"))
			{
				FTPDirectory = getString(v, FTPDirectory);
			}
			else
			if (p.equalsIgnoreCase("FTPUser"))
			{
				FTPUser = getString(v, FTPUser);
			}
			else
			if (p.equalsIgnoreCase("FTPPW"))
			{
				FTPPW = getString(v, FTPPW);
			}
			else
			if (p.equalsIgnoreCase("FTPPWCrypt"))
			{
				// The Crypt variants write into the same field as the plain ones, Base64-decoding
				// the value first, so whichever of the two is set last wins.
				FTPPW = getB64CodedString(v, FTPPW);
			}
			else
			if (p.equalsIgnoreCase("FTPChmod"))
			{
				FTPChmod = getString(v, FTPChmod);
			}
			else
			if (p.equalsIgnoreCase("HTTPAuthUser"))
			{
				HTTPAuthUser = getString(v, HTTPAuthUser);
			}
			else
			if (p.equalsIgnoreCase("HTTPAuthPW"))
			{
				HTTPAuthPW = getString(v, HTTPAuthPW);
			}
			else
			if (p.equalsIgnoreCase("HTTPAuthPWCrypt"))
			{
				HTTPAuthPW = getB64CodedString(v, HTTPAuthPW);
			}
			else
			if (p.equalsIgnoreCase("FilterExtensions"))
			{
				FilterExtensions = getString(v, FilterExtensions);
			}
			else
			if (p.equalsIgnoreCase("PictureExtensions"))
			{
				PictureExtensions = getString(v, PictureExtensions);
			}
			else
			if (p.equalsIgnoreCase("resizeImageWidth"))
			{
				resizeImageWidth = getInteger(v, resizeImageWidth);
			}
			else
			if (p.equalsIgnoreCase("resizeImageHeight"))
			{
				resizeImageHeight = getInteger(v, resizeImageHeight);
			}
			else
			if (p.equalsIgnoreCase("resizeQuality"))
			{
				resizeQuality = getInteger(v, resizeQuality);
			}
			else
			if (p.equalsIgnoreCase("useFTP"))
			{
				useFTP = getBool(v, useFTP);
			}
			else
			if (p.equalsIgnoreCase("FTPPassivMode"))
			{
				FTPPassivMode = getBool(v, FTPPassivMode);
			}
			else
			if (p.equalsIgnoreCase("limitedFiles"))
			{
				limitedFiles = getBool(v, limitedFiles);
			}
			else
			if (p.equalsIgnoreCase("Filefilter"))
			{
				Filefilter = getBool(v, Filefilter);
			}
			else
			if (p.equalsIgnoreCase("onlyMinResize"))
			{
				onlyMinResize = getBool(v, onlyMinResize);
			}
			else
			if (p.equalsIgnoreCase("resizeImage"))
			{
				resizeImage = getBool(v, resizeImage);
			}
			else
			if (p.equalsIgnoreCase("autoRotate"))
			{
				autoRotate = getBool(v, autoRotate);
			}
			else
			if (p.equalsIgnoreCase("EXIFSupport"))
			{
				EXIFSupport = getBool(v, EXIFSupport);
			}
			else
			if (p.equalsIgnoreCase("RecursivSelection"))
			{
				RecursivSelection = getBool(v, RecursivSelection);
			}
			else
			if (p.equalsIgnoreCase("transmitDirectory"))
			{
				transmitDirectory = getBool(v, transmitDirectory);
			}
			else
			if (p.equalsIgnoreCase("leaveFilesInList"))
			{
				leaveFilesInList = getBool(v, leaveFilesInList);
			}
			else
			if (p.equalsIgnoreCase("safedFilenames"))
			{
				safedFilenames = getBool(v, safedFilenames);
			}
			else
			if (p.equalsIgnoreCase("Sound"))
			{
				Sound = getBool(v, Sound);
			}
			else
			if (p.equalsIgnoreCase("labelAddButton"))
			{
				labelAddButton = getString(v, labelAddButton);
			}
			else
			if (p.equalsIgnoreCase("labelRemoveButton"))
			{
				labelRemoveButton = getString(v, labelRemoveButton);
			}
			else
			if (p.equalsIgnoreCase("labelUploadButton"))
			{
				labelUploadButton = getString(v, labelUploadButton);
			}
			else
			if (p.equalsIgnoreCase("labelCancelButton"))
			{
				labelCancelButton = getString(v, labelCancelButton);
			}
			else
			if (p.equalsIgnoreCase("BackgroundColor"))
			{
				BackgroundColor = getColor(v, BackgroundColor);
			}
			else 
			if (p.equalsIgnoreCase("TextColor"))
			{
				TextColor = getColor(v, TextColor);
			}
			else 
			if (p.equalsIgnoreCase("StatusColor"))
			{
				StatusColor = getColor(v, StatusColor);
			}
			else 
			if (p.equalsIgnoreCase("LayoutType"))
			{
				LayoutType = getInteger(v, LayoutType);
			}
			else
			if (p.equalsIgnoreCase("SignatureText"))
			{
				SignatureText = getString(v, SignatureText);
			}
			else
			if (p.equalsIgnoreCase("SignatureFont"))
			{
				SignatureFont = getFont(v, SignatureFont);
			}
			else
			if (p.equalsIgnoreCase("SignatureColor"))
			{
				SignatureColor = getColor(v, SignatureColor);
			}
			else
			if (p.equalsIgnoreCase("SignaturePosition"))
			{
				SignaturePosition = getSignaturePosition(v, SignaturePosition);
			}
			else
			if (p.equalsIgnoreCase("SignatureURL"))
			{
				SignatureURL = getURLString(v, SignatureURL);
			}
			else
			if (p.equalsIgnoreCase("SignatureTransparence"))
			{
				SignatureTransparence = getFloat(v, SignatureTransparence);
			}
			else
			if (p.equalsIgnoreCase("traceOutput"))
			{
				traceOutput = getBool(v, traceOutput);
			}
			else
			if (p.equalsIgnoreCase("IconSize"))
			{
				IconSize = getInteger(v, IconSize);
			}
			else
			if (p.equalsIgnoreCase("lastSelectedDirectory"))
			{
				lastSelectedDirectory = getString(v, lastSelectedDirectory);
			}
		}	
	}
	
	/**
	 * Builds the warning from two language fragments around the current maxFiles; for example,
	 * maxFiles 20 gives "<first part> 20 <second part>". All strings come from Ml's arrays at
	 * index Ml.id.
	 */
	private static void setGlobalLanguageVariables()
	{
		maxFilesWarning = Ml.l_maxfiles_warning_1[Ml.id] + " " + maxFiles + " " + Ml.l_maxfiles_warning_2[Ml.id]; 		
		
		labelAddButton     = Ml.l_add[Ml.id];
		labelRemoveButton  = Ml.l_remove[Ml.id];
		labelUploadButton  = Ml.l_upload[Ml.id];
		labelCancelButton  = Ml.l_cancel[Ml.id];			
	}
    
    /**
     * The decoded bytes become a string in the platform's default charset. If decoding throws
     * IOException, the stack trace is printed and the undecoded input is returned rather than the
     * default.
     */
    private static String getB64CodedString(String s, String def)
    {
    	if (s != null)
    	{
	        try 
	        {
	            return new String(Base64.decode(s));
	        } 
	        catch (IOException e) 
	        {
	            e.printStackTrace();	        
	        }
	        return s;
    	}
    	else
        {
            return def;
        }    	
    }
	
	private static String getString(String s, String def)
    {
		if (s != null)
        {
			return s;
        }
        else
        {
            return def;
        }
    }

	/**
	 * Relative values are made absolute against APPLET_CODE_BASE. Any value not starting with
	 * "http" or "file", ignoring case (so "https" also passes), is joined to the code base with
	 * one "/", after both parts go through StringUtil.trim with '/'. An empty value stays empty.
	 */
	private static String getURLString(String s, String def)
    {
		String url_str = getString(s, def);
		
		if (url_str.length() > 0 && APPLET_CODE_BASE != null)
		{
			if (!url_str.toLowerCase().startsWith("http") && !url_str.toLowerCase().startsWith("file"))
			{
				url_str = StringUtil.trim(APPLET_CODE_BASE.toString(), '/') + "/" + StringUtil.trim(url_str, '/');
			}
		}
		
        return url_str;
    }	
	
	/**
	 * Parses in base 10 with Integer.parseInt, which rejects decimals and surrounding spaces. For
	 * example, "12" gives 12, while "12.5" or " 12" prints a message and returns def.
	 */
	private static int getInteger(String s, int def)
	{
		try
        {
            if (s == null)
            {
                return def;
            }
            else
            {
                return Integer.parseInt(s, 10);
            }
		}
        catch(Exception ex)
        {
            System.out.println("unbekannte Integerdefinition: " + s);
        	return def;
		}
	}
    
    /**
     * Float.parseFloat accepts values such as "75" or "75.5"; unparseable text prints a message
     * and keeps def.
     */
    private static float getFloat(String s, float def)
    {
        try
        {
            if (s == null)
            {
                return def;
            }
            else
            {
                return Float.parseFloat(s);
            }
        }
        catch(Exception ex)
        {
            System.out.println("unbekannte Floatdefinition: " + s);
            return def;
        }
    }

	/**
	 * Only "0"/"1" and "false"/"true" in any case are recognised. For example, "yes" prints a
	 * message and returns def, while null returns def without a message.
	 */
	private static boolean getBool(String s, boolean def)
    {
        if (s != null)
        {
            if (s.equals("0") || s.equalsIgnoreCase("FALSE"))
            {
                return false;
            }
            else if (s.equals("1") || s.equalsIgnoreCase("TRUE"))
            {
                return true;
            }
            else 
            {
            	System.out.println("unbekannte Booleandefinition: " + s);
            }
        }
        return def;
    }	
	
	/**
	 * Six characters get a "#" prefix, so "FF0000" becomes Color.decode("#FF0000"), which is red.
	 * Seven characters are handed to Color.decode as they are, such as "#FF0000". Other lengths
	 * keep def silently, and decode failures print a message first.
	 */
	private static Color getColor(String col, Color def)
	{
		Color col_ret = def;
		
		if (col != null)
	    {
			if (col.length() == 6 || col.length() == 7)
			{
				try
				{
					if (col.length() == 6)
					{
						return Color.decode("#" + col);							
					}
					else
					{
						return Color.decode(col);
					}
				}
		        catch(Exception ex)
		        {
		            System.out.println("unbekannte Farbedefinition: " + col);            
		        }
			}
	    }
				
		return col_ret;
	}

	/**
	 * Font.decode takes strings such as "Arial-BOLD-12", the same form getFontString produces;
	 * null or blank input keeps def.
	 */
	private static Font getFont(String font, Font def)
	{
		Font font_ret = def;
		
		if (font != null && font.trim().length() > 0)
		{
			try
			{
				return Font.decode(font);
			}
	        catch(Exception ex)
	        {
	            System.out.println("unbekannte Fontdefinition: " + font);            
	        }			
		}
		
		return font_ret;
	}

	/**
	 * The value is matched to an enum constant name ignoring case, so "bottom_left" gives
	 * BOTTOM_LEFT. An unmatched non-blank value prints a message and keeps def, and a blank or
	 * null value keeps it silently.
	 */
	private static Signature.Position getSignaturePosition(String pos_str, Signature.Position def)
	{
		Signature.Position rpos = def;
		
		if (pos_str != null && pos_str.trim().length() > 0)
		{
			for (Signature.Position pos : Signature.Position.values()) 
			{
				if (pos.name().equalsIgnoreCase(pos_str))
				{
					return pos;
				}
			}
			System.out.println("unbekannte Positions-Definition: " + pos_str);            
		}
		
		return rpos;
	}
	
	
	/**
	 * Masks off the alpha byte of getRGB, so an opaque red (0xFFFF0000) prints as "#FF0000", the
	 * seven-character form getColor accepts back.
	 */
	private static String getHexColor(Color col)
	{
		return String.format("#%06X", (0xFFFFFF & col.getRGB()));
	}	
	
	/**
	 * Produces name-STYLE-size, for example "Dialog-BOLD-12", which getFont can parse back; a null
	 * font gives an empty string.
	 */
	private static String getFontString(Font f)
	{
		String font_ret = "";
		
		if (f != null)
		{
			String style = "";
			switch (f.getStyle())
			{
				case Font.PLAIN : style = "PLAIN"; break;
				case Font.BOLD : style = "BOLD"; break;
				case Font.ITALIC : style = "ITALIC"; break;
			}
			font_ret = f.getName() + "-" + style + "-" + f.getSize(); 
		}
		
		return font_ret;
	}
	
	/**
	 * The extension must be in both lists: PictureExtensions narrows the choice, while
	 * DEFAULT_PICS_EXT caps it. For example, with PictureExtensions "jpg,raw", "a.jpg" is a
	 * picture and "a.raw" is not. With "*" in PictureExtensions, any default picture extension
	 * still passes.
	 */
	public static boolean isPicture(String fn)
	{
		boolean b = equalsFileExtension(fn, PictureExtensions);
		
		if (b)
		{
			return equalsFileExtension(fn, DEFAULT_PICS_EXT );
		}
		else
		{
			return false;
		}
	}
	
	
	/**
	 * The extension is the text after the last dot, lowercased, so "Photo.Tar.JPG" gives "jpg".
	 * The list is lowercased too, which makes the comparison case-insensitive.
	 */
	public static boolean equalsFileExtension(String fn, String extensions)
	{
		extensions = extensions.toLowerCase();
		 
		String ext = "###";
		 
	   	int p;
	    if ((p = fn.lastIndexOf(".")) != -1)
	     {
	    	ext = fn.substring(p + 1).toLowerCase();
	     }

	    // A list match: "pg" does not match "jpg,jpeg", spaces in the list are left out, and an
	    // extension list containing "*" accepts every file. Names without a dot use "###", which
	    // matches only if the list contains it.
	    if (("," + extensions.replace(" ", "") + ",").indexOf("," + ext + ",") != -1 || extensions.indexOf("*") != -1)
	    {    	
	    	return true;
	    }
	    else
	    {
	    	return false;
	    }		 
	}
}
