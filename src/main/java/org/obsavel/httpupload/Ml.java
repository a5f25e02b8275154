/*
 * Holds every user-facing message as a four-entry array, one entry per language, and one shared
 * static index id that picks the entry, so callers read a message as l_ready[Ml.id]. setISOSprache
 * is the only code here that changes id. It maps a two-letter code to a column: "de" gives 0, "en"
 * 1, "fr" 2 and "es" 3. Index 3 holds "?" in every array, and several French entries are "?" as
 * well. Until setISOSprache is called, id keeps default_lang_id, which is 0, the German column.
 */
package org.obsavel.httpupload;

public class Ml
{
	static int default_lang_id = 0;						// {0=Deutsch, 1=Englisch, 2=Franz. }
	
	/**
	 * Shared by all callers and read at each lookup, so a change affects only messages built
	 * afterwards. It must stay within 0..3 because every array has exactly four entries.
	 */
	public static int id = default_lang_id;

	// MESSAGES
	
	public static String[] l_maxfiles_warning_1 = {"Uploadanzahl wurde beschr\u00e4nkt auf", "Uploadnumber was limited to", "nombre de t\u00e9l\u00e9chargement est limit\u00e9", "?"};
	public static String[] l_maxfiles_warning_2 = {"Dateien", "files", "fichiers", "?"};
	public static String[] l_add = {"Hinzuf\u00fcgen...", "Add...", "ajouter...", "?"};
	public static String[] l_remove = {"Entfernen", "Remove", "\u00e9liminer", "?"};
	public static String[] l_upload = {"Hochladen", "Upload", "t\u00e9l\u00e9chargement", "?"};
	public static String[] l_cancel = {"Abbrechen", "Cancel", "annulation", "?"};
	
	public static String[] l_table_nr = {"Nr", "No", "No", "?"};
	public static String[] l_table_fn = {"Dateiname", "Filename", "fichier", "?"};
	public static String[] l_table_sz = {"Gr\u00f6sse", "Size", "grandeur", "?"};
	public static String[] l_error_on_ini = {"Fehler bei Initialisierung", "error on initialisation", "erreur d`initialisation", "?"};
	public static String[] l_choose_dir = {"Verzeichnis ausw\u00e4hlen", "choose directory", "la liste choisir", "?"};
	public static String[] l_error_on_para = {"Fehler bei Parameter", "error on parameter", "?", "?"};
	public static String[] l_error_on_read_para = {"Fehler bei Parameter lesen", "error on read parameter", "?", "?"};
	
	public static String[] l_upl_message_1 = {"Datei", "file", "fichier", "?"};
	public static String[] l_upl_message_2 = {"wird hochgeladen", "is uploading", "t\u00e9l\u00e9charge", "?"};
	
	public static String[] l_error = {"Fehler", "error", "erreur", "?"};
	public static String[] l_ready = {"Fertig", "ready", "fini", "?"};
	public static String[] l_ok = {"Ok", "ok", "ok", "?"};
	
	public static String[] l_error_ftp_rc = {"Fehler: FTP-RC=", "error: FTP-RC=", "erreur: FTP-RC=", "?"};
	
	public static String[] l_call_start_url = {"Start-URL wird aufgerufen...", "call start-url...", "ex\u00e9cuter d\u00e9collage script...", "?"};
	public static String[] l_call_end_url = {"Final-URL wird aufgerufen...", "call final-url...", "ex\u00e9cuter fin script...", "?"};
	public static String[] l_call_browser_url = {"Final-Browser-URL wird aufgerufen...", "call final-browser-url...", "ex\u00e9cuter browser script...", "?"};
	
	/**
	 * Setzt die Sprachseinstellung anhand einer ISO-SPrache (en, de..), setzt die entsprechende ID
	 */
	public static void setISOSprache(String iso)
	{
		// A null code leaves id at its current value instead of resetting it.
		if (iso != null)
		{
			// The comparison ignores case, so "EN" also gives 1. Any unlisted code, for example
			// "it", changes nothing.
			if (iso.equalsIgnoreCase("de"))
				id = 0;
			else if (iso.equalsIgnoreCase("en"))
				id = 1;
			else if (iso.equalsIgnoreCase("fr"))
				id = 2;
			else if (iso.equalsIgnoreCase("es"))
				id = 3;
		}
	}

}
