/*
 * Maps a file name to a MIME type. It first asks the JDK's FileNameMap, and only when that gives
 * nothing does it search the built-in table by extension. The result is null when neither source
 * knows the name.
 */
package org.obsavel.httpupload;

import java.net.FileNameMap;

import java.net.URLConnection;

public class MimeTypes {

	/**
	 * Fetched once at class load and shared by every call.
	 */
	private static FileNameMap file_name_map = URLConnection.getFileNameMap();

	// [type/subtype],[erweiterungen mit kommas getrennt]
	private static String mime_array[][] = { { "application/acad", "dwg" }, { "application/astound", "asd,asn" },
			{ "application/dsptype", "tsp" }, { "application/dxf", "dxf" }, { "application/futuresplash", "spl" },
			{ "application/gzip", "gz" }, { "application/listenup", "ptlk" }, { "application/mac-binhex40", "hqx" },
			{ "application/mbedlet", "mbd" }, { "application/mif", "mif" }, { "application/msexcel", "xls,xla" },
			{ "application/mshelp", "hlp,chm" }, { "application/mspowerpoint", "ppt,ppz,pps,pot" },
			{ "application/msword", "doc,dot" }, { "application/octet-stream", "bin,exe,com,dll,class" },
			{ "application/oda", "oda" }, { "application/pdf", "pdf" }, { "application/postscript", "ai,eps,ps" },
			{ "application/rtc", "rtc" }, { "application/rtf", "rtf" }, { "application/studiom", "smp" },
			{ "application/toolbook", "tbk" }, { "application/vocaltec-media-desc", "vmd" },
			{ "application/vocaltec-media-file", "vmf" }, { "application/xhtml+xml", "htm,html,shtml,xhtml" },
			{ "application/xml", "xml" }, { "application/x-bcpio", "bcpio" },
			{ "application/x-compress", "z" }, { "application/x-cpio", "cpio" },
			{ "application/x-csh", "csh" }, { "application/x-director", "dcr,dir,dxr" },
			{ "application/x-dvi", "dvi" }, { "application/x-envoy", "evy" },
			{ "application/x-gtar", "gtar" }, { "application/x-hdf", "hdf" },
			{ "application/x-httpd-php", "php,phtml" }, { "application/x-javascript", "js" },
			{ "application/x-latex", "latex" }, { "application/x-macbinary", "bin" },
			{ "application/x-mif", "mif" }, { "application/x-netcdf", "nc,cdf" },
			{ "application/x-nschat", "nsc" }, { "application/x-sh", "sh" },
			{ "application/x-shar", "shar" }, { "application/x-shockwave-flash", "swf,cab" },
			{ "application/x-sprite", "spr,sprite" }, { "application/x-stuffit", "sit" },
			{ "application/x-supercard", "sca" }, { "application/x-sv4cpio", "sv4cpio" },
			{ "application/x-sv4crc", "sv4crc" }, { "application/x-tar", "tar" },
			{ "application/x-tcl", "tcl" }, { "application/x-tex", "tex" },
			{ "application/x-texinfo", "texinfo,texi" }, { "application/x-troff", "t,tr,roff" },
			{ "application/x-troff-man", "man,troff" }, { "application/x-troff-me", "me,troff" },
			{ "application/x-troff-ms", "me,troff" }, { "application/x-ustar", "ustar" },
			{ "application/x-wais-source", "src" }, { "application/zip", "zip" }, { "audio/basic", "au,snd" },
			{ "audio/echospeech", "es" }, { "audio/tsplayer", "tsi" },
			{ "audio/voxware", "vox" }, { "audio/x-aiff", "aif,aiff,aifc" },
			{ "audio/x-dspeeh", "dus,cht" }, { "audio/x-midi", "mid,midi" },
			{ "audio/x-mpeg", "mp2" }, { "audio/x-pn-realaudio", "ram,ra" },
			{ "audio/x-pn-realaudio-plugin", "rpm" }, { "audio/x-qt-stream", "stream" },
			{ "audio/x-wav", "wav" }, { "drawing/x-dwf", "dwf" },
			{ "image/cis-cod", "cod" }, { "image/cmu-raster", "ras" },
			{ "image/fif", "fif" }, { "image/gif", "gif" }, { "image/ief", "ief" },
			{ "image/jpeg", "jpeg,jpg,jpe" }, { "image/png", "png" },
			{ "image/tiff", "tiff,tif" }, { "image/vasa", "mcf" }, { "image/vnd.wap.wbmp", "wbmp" },
			{ "image/x-freehand", "fh4,fh5,fhc" }, { "image/x-icon", "ico" },
			{ "image/x-portable-anymap", "pnm" }, { "image/x-portable-bitmap", "pbm" },
			{ "image/x-portable-graymap", "pgm" }, { "image/x-portable-pixmap", "ppm" },
			{ "image/x-rgb", "rgb" }, { "image/x-windowdump", "xwd" },
			{ "image/x-xbitmap", "xbm" }, { "image/x-xpixmap", "xpm" }, { "model/vrml", "wrl" },
			{ "text/comma-separated-values", "csv" }, { "text/css", "css" },
			{ "text/html", "htm,html,shtml" }, { "text/javascript", "js" },
			{ "text/plain", "txt" }, { "text/richtext", "rtx" },
			{ "text/rtf", "rtf" }, { "text/tab-separated-values", "tsv" },
			{ "text/vnd.wap.wml", "wml" }, { "application/vnd.wap.wmlc", "wmlc" },
			{ "text/vnd.wap.wmlscript", "wmls" }, { "application/vnd.wap.wmlscriptc", "wmlsc" },
			{ "text/xml", "xml" }, { "text/x-setext", "etx" }, { "text/x-sgml", "sgm,sgml" },
			{ "text/x-speech", "talk,spc" }, { "video/mpeg", "mpeg,mpg,mpe" }, { "video/quicktime", "qt,mov" },
			{ "video/vnd.vivo", "viv,vivo" }, { "video/x-msvideo", "avi" }, { "video/x-sgi-movie", "movie" },
			{ "workbook/formulaone", "vts,vtts" }, { "x-world/x-3dmf", "3dmf,3dm,qd3d,qd3" },
			{ "x-world/x-vrml", "wrl" } };

	/**
	 *
	 * @param fn
	 *            dateiname mit erweiterung (aber absolur pfad wird bei fileNameMap nicht benötigt)
	 * @return mime-typ oder null, wenn unbekannt
	 */
	public static String getMimeType(String fn) {
		String ct = file_name_map.getContentTypeFor(fn);

		// Both null and blank answers from the platform map fall through to the table lookup.
		if ((ct == null) || (ct != null && ct.trim().length() == 0)) {
			// erweiterung extrahieren
			String ext = fn.toLowerCase();

			// Without a dot, the whole lowercased name is the extension, so "TAR" becomes "tar"
			// and maps to application/x-tar.
			int p = fn.lastIndexOf('.');
			if (p != -1) {
				// Only the text after the last dot counts, so "archiv.tar.GZ" yields "gz" and
				// application/gzip.
				ext = fn.substring(p + 1).toLowerCase();
			}

			// suchen
			for (String[] l : mime_array) {
				// wenn erweiterung zur zeile passt dann typen-string rausgeben
				if (("," + l[1] + ",").indexOf("," + ext + ",") != -1) {
					// Wrapping both sides in commas matches whole entries only: "ps" matches
					// ",ai,eps,ps," through ",ps,", but "p" matches nothing there. The first
					// matching row wins, so "bin" gives application/octet-stream, "xml" gives
					// application/xml and "js" gives application/x-javascript.
					ct = l[0];
					break;
				}
			}
		}

		// Null when neither the platform map nor the table knows the extension; callers keep their
		// own default.
		return ct;
	}
}
