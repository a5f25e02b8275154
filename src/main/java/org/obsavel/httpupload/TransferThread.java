/*
 * Runs one upload batch on a background thread. run resets the shared Global flags, disables the
 * panel buttons and calls startTransfer, then plays a result sound and restores the panel.
 * startTransfer posts an optional start script, sends the list by FTP or HTTP depending on
 * Global.useFTP, and then posts an optional final script and opens an optional browser page. Both
 * upload loops handle each file the same way: optional picture rewriting into a temporary file, an
 * optional filename conversion, a status line, and then either removing the entry from the shared
 * list or moving past it. The field delete_file carries from managePictureManipulation back to the
 * loop whether the file just sent is a temporary copy.
 */
package org.obsavel.httpupload;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AudioClip;
import java.awt.Image;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.StringTokenizer;

import javax.imageio.ImageIO;

import org.obsavel.ftp.FTPClient;
import org.obsavel.ftp.FTPConnectMode;
import org.obsavel.ftp.FTPException;
import org.obsavel.ftp.FTPTransferType;
import org.obsavel.httpupload.div.ExtendImage;
import org.obsavel.httpupload.div.Signature;
import org.obsavel.httpupload.gui.HTTPUploadPanel;

/**
 * Fuehrt den HTTP-, FTP- Upload durch
 */
public class TransferThread extends Thread
{
	private AppletContext app_ctx = null;
	private HTTPUploadPanel ulp = null;
	private ArrayList<UploadFile> list = null;
	
	/**
	 * Created on the first call to managePictureManipulation and reused for every later file.
	 */
	private ExtendImage ext_img = null;
	/**
	 * Reset before each file and set only when managePictureManipulation returned its temporary
	 * output, which the loop then deletes after the send attempt.
	 */
	private boolean delete_file = false;
	/**
	 * Built once from the Global signature settings and reused; it stays null if loading the
	 * signature image failed.
	 */
	private Signature signature = null;
	
	public TransferThread(HTTPUploadPanel ulp, ArrayList<UploadFile> list, AppletContext app_ctx)
	{
		this.ulp = ulp;
		this.list = list;
		this.app_ctx = app_ctx;
	}

	public void run()
	{
		// Reset before any work, so code that polls running and upload_ret_code sees a fresh
		// batch, and an earlier cancel request does not stop this one.
		Global.upload_ret_code = false;
		Global.running = true;
		Global.cancel = false;
        
		ulp.setButtonActive(false);
		Global.upload_ret_code = startTransfer();

		// SOUND:
		
		if (Global.Sound)
		{
			try
			{
				// chord.wav is played after a failed batch, notify.wav after a successful one.
				String fn = "chord.wav";
				if (Global.upload_ret_code)
					fn = "notify.wav";

				// classloader Resources "/sounds/" + fn
				
				URL url = getClass().getResource("/sounds/" + fn);
				AudioClip sound = Applet.newAudioClip(url);
				sound.play();
			}
			catch (Throwable e)
			{
				// Any failure while loading or playing the sound is only printed, so the panel is
				// still restored below.
				e.printStackTrace();
			}
		}
		
		ulp.setProgressValue(0);
		// Buttons go back to Global.set_buttons_enable, which is not necessarily true.
		ulp.setButtonActive(Global.set_buttons_enable);
		Global.running = false;
	}
	
	/**
	 * Startet den Transfer der gesamten Liste
	 */
	private boolean startTransfer()
	{
		boolean rc = true;
		
		try
		{
			int anz = list.size();
			
			// Progress runs from 1 to anz+2. It is 1 before the start script, i+2 while file i is
			// sent, and anz+2 at the end. For example, 3 files give a maximum of 5.
			ulp.setProgressMaximum(anz + 2);
			ulp.setProgressValue(1);
			
			// Start-URL ausfuehren...
			
			if (Global.startScriptURL.length() > 0)
			{
				System.out.println(Ml.l_call_start_url[Ml.id]);
				
				// A failed start script does not throw; it only clears rc. With cancelOnError set,
				// a false rc stops the upload loop before its first file.
				if (!callScript(Global.startScriptURL))
					rc = false;
			}
			
			// UPLOAD, FTP/HTTP
			
			if (Global.useFTP)
	    	{
	    		rc = startFTPUpload(rc, anz);
	    	}
	    	else
	    	{
	    		rc = startHTTPUpload(rc, anz);
	    	}
			
			// Final-URL ausfuehren...
			
			if ((Global.finalScriptURL.length() > 0) && (( Global.cancelOnError && rc) || (!Global.cancelOnError)))
			{
				// Reached when a final script URL is set and either cancelOnError is off or
				// everything so far succeeded.
				System.out.println(Ml.l_call_end_url[Ml.id]);
				
				if (!callScript(Global.finalScriptURL))
					rc = false;
			}
			
			// Set to the maximum even when the loop stopped early through cancel or an error.
			ulp.setProgressValue(anz + 2);
			ulp.addStatus(Ml.l_ready[Ml.id] + " !");
			
			// Final-BROWSER-URL ausfuehren, z.B.: /success.html
			
			if ((Global.finalBrowserURL.length() > 0) && (( Global.cancelOnError && rc) || (!Global.cancelOnError)))
			{
				System.out.println(Ml.l_call_browser_url[Ml.id]);
				
				if (!callBrowserURL(Global.finalBrowserURL))
					rc = false;
			}
		}
		catch (Exception ex)
		{
			// Failures thrown by startFTPUpload, such as a failed login or base directory change,
			// end up here, so the final script and browser page are skipped.
			ulp.addStatus(Ml.l_error[Ml.id] + ": " + ex);
			rc = false;
		}
		
		return rc;
	}
	
	/**
	 * Starte den HTTP-Upload
	 */
	private boolean startHTTPUpload(boolean rc, int list_anz)
	{
		// idx is the list position of the current entry and is kept apart from i. A successful,
		// removed entry lets the next one slide into idx, so idx advances only on failure or with
		// leaveFilesInList. For example, 3 successful files are all read at index 0.
		int idx = 0;
		
		HTTPTransfer http_trans = new HTTPTransfer();
		
		if (Global.HTTPAuthUser.length() > 0)
		{
			http_trans.setAuthentification(Global.HTTPAuthUser, Global.HTTPAuthPW);
		}
		
		// Uploadparameter ergaenzen:
		
		for (String key : Global.HTMLUploadParamValues.keySet())
		{
			// Each configured parameter is added once and is sent with every file of the batch.
			String value = Global.HTMLUploadParamValues.get(key);
			
			http_trans.addUploadParameter(key, value);
		}

		// Checked before each file: a cancel request, or any failure while cancelOnError is set,
		// ends the loop.
		for (int i=0; i<list_anz && !Global.cancel && (!Global.cancelOnError || rc); i++)
		{
			ulp.setProgressValue(i + 2);
		
			try
			{
				delete_file = false;

				UploadFile ufile = list.get(idx);
				String fn = ufile.getFile().getAbsolutePath();

				fn = managePictureManipulation(fn);
				
				File f = new File(fn);

				// f may be the rewritten temporary file, so the remote name follows it. For
				// example, Holiday.PNG is sent as Holiday.jpg.
				String remote_fn = f.getName();
				if (Global.safedFilenames)
					remote_fn = convertToSafedFilename(remote_fn);

				if (Global.transmitDirectory)
				{
					// Each entry's upload directory is passed in the parameter
					// Global.UPLOAD_DIR_PARAM before that file is posted.
					http_trans.addUploadParameter(Global.UPLOAD_DIR_PARAM, ufile.getUploadDirectory());
				}
				
				ulp.addStatus(Ml.l_upl_message_1[Ml.id] + " " + f.getName() + " " + Ml.l_upl_message_2[Ml.id] + "...");

				try
				{
					String response = http_trans.postFile(
							Global.UploadURL,
							fn,
							remote_fn
					);

					// The server's response text is shown as the status line for this file.
					ulp.addStatus(response);

					ufile.setUploaded(true);
					if (Global.leaveFilesInList)
					{
						idx++;
					}
					else
					{
						// Removal leaves idx pointing at the entry that followed.
						list.remove(idx);
					}
				}
				catch (Exception ex)
				{
					// On a failed post the entry stays in the list and idx moves past it.
					ulp.addStatus(Ml.l_error[Ml.id] + ": ERROR: " + ex.getMessage());
					rc = false;
					idx++;
				}

				// The temporary copy is deleted after the send attempt, whether the post succeeded
				// or failed.
				if (delete_file)
					f.delete();
			}
			catch (Throwable ex)
			{
				// Catches failures while preparing the file, for example during picture rewriting.
				// The entry is reported and skipped.
				System.out.println("ERROR: " + ex.getMessage());
				ulp.addStatus(Ml.l_error[Ml.id] + ": " + ex);
				rc = false;
				idx++;
			}
			finally
			{
				// Refreshed after every file so the panel shows the list as it shrinks.
				ulp.refreshList();
			}
		}

		ulp.refreshList();
		
		return rc;
	}
	
	/**
	 * Startet den FTP-Upload
	 */
	private boolean startFTPUpload(boolean rc, int list_anz) throws Exception
	{
		int idx = 0;
		
		// One control connection serves the whole batch and is closed by quit after the loop.
		FTPClient ftpc = new FTPClient(Global.FTPServer, Global.FTPPort);
		
		try
		{
			ftpc.setTimeout(30000);						// 30s
	  		ftpc.login(Global.FTPUser, Global.FTPPW);
	  		
	  		ftpc.setType(FTPTransferType.BINARY);
	  		if (Global.FTPPassivMode)
	  		{
	  			ftpc.setConnectMode(FTPConnectMode.PASV);
	  		}
	  		else
	  		{
	  			ftpc.setConnectMode(FTPConnectMode.ACTIVE);
	  		}
	  		
	  		// Each batch starts from the root and enters the configured base directory, creating
	  		// any missing parts.
	  		changeFTPDir(ftpc, Global.FTPDirectory, true);
		}
		catch (Exception ex)
		{
			// the control connection is closed before the error is passed on
			try
			{
				ftpc.quit();
			}
			catch (Exception ex2)
			{
			}
			// Passed on to startTransfer, which reports it and returns false.
			throw ex;
		}
  		
		// Remembers the directory last entered, so consecutive files for the same directory skip
		// the change. It starts empty, so entries without a directory stay in the base directory.
		String mem_pic_dir = "";
  		
  		for (int i=0; i<list_anz && !Global.cancel && (!Global.cancelOnError || rc); i++)
		{
			ulp.setProgressValue(i + 2);
		
			try
			{
				delete_file = false;

				UploadFile ufile = list.get(idx);
				String fn = ufile.getFile().getAbsolutePath();

				fn = managePictureManipulation(fn);
				
				File f = new File(fn);
				
				String remote_fn = f.getName();
				if (Global.safedFilenames)
					remote_fn = convertToSafedFilename(remote_fn);
				
				ulp.addStatus(Ml.l_upl_message_1[Ml.id] + " " + f.getName() + " " + Ml.l_upl_message_2[Ml.id] + "...");
				
				try
				{
					// Bild-Verzeichnis ?
		
					if (Global.transmitDirectory && !(mem_pic_dir.equals(ufile.getUploadDirectory())))
					{
						// Entry directories are relative to the base, so the client returns there
						// before entering the next one.
						changeFTPDir(ftpc, Global.FTPDirectory, true);
						
						if (ufile.hasUploadDirectory())
						{
							changeFTPDir(ftpc, ufile.getUploadDirectory(), false);
						}
						mem_pic_dir = ufile.getUploadDirectory();
					}
					
		  			ftpc.put(f.getAbsolutePath(), remote_fn);
		  			
		  			// CHMOD:
		  			
		  			if (Global.FTPChmod.trim().length() > 0)
		  			{
						// For example, FTPChmod "644" sends "chmod 644 photo.jpg". A failed SITE
						// command is only printed, and the file still counts as uploaded.
						String cmd = "chmod " + Global.FTPChmod.trim() + " " + remote_fn;
						
						try
						{
							ftpc.site(cmd);
						}
						catch (FTPException fex2)
						{
							// Fehler bei SITE werden nur ausgegeben
							
							System.out.println(fex2.toString() + " / " + cmd);
						}
					}
		  			
					ulp.addStatus(Ml.l_ok[Ml.id]);
					ufile.setUploaded(true);
	
					if (Global.leaveFilesInList)
					{
						idx++;
					}
					else
					{
						list.remove(idx);
					}
				}
				catch (FTPException fex)
				{
					// Only FTPException is handled here. Other exceptions reach the outer catch;
					// both paths keep the entry and move past it.
					ulp.addStatus(Ml.l_error_ftp_rc[Ml.id] + fex.getReplyCode() + ", " + fex.getMessage());
					idx++;
					rc = false;
				}

				if (delete_file)
					f.delete();
				
				f = null;
			}
			catch (Throwable ex)
			{
				System.out.println("ERROR: " + ex.getMessage());
				ulp.addStatus(Ml.l_error[Ml.id] + ": " + ex);
				rc = false;
				idx++;
			}
		}
  		
  		ulp.refreshList();
  		
  		ftpc.quit();
  		ftpc = null;
  		
  		return rc;
	}
	
	/**
	 * Wechselt im Server das Verzeichnis und legt dies ggf. an
	 */
	private void changeFTPDir(FTPClient ftpc, String dir, boolean from_root) throws Exception
	{
		dir = dir.trim();
		
		// When from_root is false, dir is taken relative to the current server directory.
		if (from_root)
			ftpc.chdir("/");
		
		if ((dir == null) || (dir.length() <= 0))
			return;
		
		// Splits on both / and \. For example, "a/b\c" enters a, then b, then c, each relative to
		// the one before; empty parts such as in "a//b" are skipped.
		StringTokenizer tok = new StringTokenizer(dir, "\\/");
		
		while (tok.hasMoreTokens())
		{
			dir = tok.nextToken();
			
			try
			{
				ftpc.chdir(dir);
			}
			catch (FTPException fex)
			{
				// A 550 reply to chdir is taken as a missing directory, which is then created, set
				// to 775 and entered.
				if (fex.getReplyCode() == 550)
				{
					try
					{
						ftpc.mkdir(dir);
						
						// CHMOD 775 fuer neu angelegte Verzeichnisse:
						
						String cmd = "chmod 775 " + dir;
						
						try
						{
							ftpc.site(cmd);
						}
						catch (FTPException fex2)
						{
							// Fehler bei SITE werden nur ausgegeben
							
							System.out.println(fex2.toString() + " / " + cmd);
						}
						
						ftpc.chdir(dir);
					}
					catch (FTPException fex2)
					{
						// If mkdir or the following chdir throws with a 2xx reply code, this
						// counts as success and chdir is tried again. Any other code aborts with
						// an Exception.
						if ((fex2.getReplyCode() >= 200) && (fex2.getReplyCode() < 300))
						{
							ftpc.chdir(dir);
						}
						else
						{
							throw new Exception("ERROR: Could'nt create FTP-Directory: " + dir + ", " + fex2.getMessage());
						}
					}
				}
				else
				{
					// Every other chdir failure is passed on unchanged.
					throw fex;
				}
			}
		}
	}
	
	/**
	 * Ruft ein Script auf
	 */
	private boolean callScript(String url)
	{
		boolean rc = true;
		
		// Each call uses a fresh transfer with the same authentication and parameters as the HTTP
		// upload.
		HTTPTransfer http_trans = new HTTPTransfer();
		
		if (Global.HTTPAuthUser.length() > 0)
		{
			http_trans.setAuthentification(Global.HTTPAuthUser, Global.HTTPAuthPW);
		}
		
		// Uploadparameter ergaenzen:
		
		for (String key : Global.HTMLUploadParamValues.keySet())
		{
			String value = Global.HTMLUploadParamValues.get(key);
			
			http_trans.addUploadParameter(key, value);
		}

		try
		{
			// The response is shown as a status line. Any exception is reported and turns into a
			// false result instead of propagating.
			String response = http_trans.postURL(url);
			ulp.addStatus(response);
		}
		catch (Exception e)
		{
			ulp.addStatus(Ml.l_error[Ml.id] + ": " + e);
			rc = false;
		}
		
		return rc;
	}
	
	/**
	 * Ruft eine URL im Browser auf (z.B. fuer success.html Seite)
	 */
	private boolean callBrowserURL(String url)
	{
		boolean rc = true;
		
		try
		{
			// target Parameter, Format: Finaler-URL|TARGET, z.B. http://upload.example/success.html|_top
			
			String target = "_self";
			
			// Text after the first | becomes the target in lower case, so "x|_TOP" opens x in
			// _top. Without a | the page opens in _self.
			int p = url.indexOf('|');
			if (p != -1)
			{
				target = url.substring(p + 1).toLowerCase();
				url = url.substring(0, p);
			}
			
			app_ctx.showDocument(new URL(url), target);
		}
		catch (Exception ex)
		{
			// A malformed URL or a failing showDocument is only printed and gives false.
			System.out.println("URL-ERROR: " + ex.getMessage());
			rc = false;
		}

		return rc;
	}
	
	/**
	 * Manipuliert das Bild (EXIF-Metadaten, Resize, Drehen..), liefert entweder die Orginaldatei, oder eine manipulierte Datei zurueck.
	 */
	private String managePictureManipulation(String fn_src) throws Throwable
	{
		if (ext_img == null)
		{
			ext_img = new ExtendImage();		// Wird nur einmal erzeugt bzw. falls noetig
		}
		
		// The signature image is read once. A failed read throws before signature is assigned, so
		// the next file tries to read it again.
		if (signature == null)
		{
			Image sign_img = null;
			
			if (Global.SignatureURL.trim().length() > 0)
			{
				try
				{
					sign_img = ImageIO.read(new URL(Global.SignatureURL));
				}
				catch (Exception ex)
				{
					throw new Exception("Signature-File couldnt load : " + Global.SignatureURL);
				}
			}
			
			signature = new Signature(
					sign_img,
					Global.SignatureText,
					Global.SignatureFont,
					Global.SignatureColor,
					Global.SignaturePosition,
					Global.SignatureTransparence);
		}
		
		// Only picture files are rewritten, and only when resizing, rotation or a valid signature
		// applies. Any other file passes through unchanged with delete_file left false.
		if (Global.isPicture(fn_src) && (Global.resizeImage || Global.autoRotate || signature.isValidSignature()))
		{
			// Temporaere Datei, z.B. c:/temp/ghubdfzw.jpg
			
			String fn_des = Global.WORK_DIR + Global.FILE_SEP + extractFileName(fn_src) + ".jpg";
			
			int w = Global.resizeImageWidth;
			int h = Global.resizeImageHeight;
			if (!Global.resizeImage)
			{
				// Width and height are passed as 0 whenever resizing is off.
				w = 0;
				h = 0;
			}
			
			boolean done = false;
			
			if (Global.EXIFSupport)
			{
				try
				{
					// MANIPULIERE mit METADATEN:
					
					fn_src = ext_img.manipulateWithMetadata(
						fn_src,
						fn_des,
						w, h,
						Global.resizeQuality,
						Global.resizeImage,
						Global.onlyMinResize,
						Global.autoRotate,
						signature
					);
					
					done = true;
				}
				catch (Exception ex)
				{
					// Any Exception from the metadata path is printed, and the file is rewritten
					// again without metadata below.
					System.out.println("WARNING: Call modification fallBack methode without metadata: " + ex);
				}
			}
			
			if (!done)
			{
				// MANIPULIERE ohne METADATEN:
				
				fn_src = ext_img.manipulate(
					fn_src,
					fn_des,
					w, h,
					Global.resizeQuality,
					Global.resizeImage,
					Global.onlyMinResize,
					signature
				);
			}
			
			// Only a returned temporary path marks the file for deletion. If the source path came
			// back, nothing is deleted.
			if (fn_src.equals(fn_des))
				delete_file = true;
		}
		
		return fn_src;
	}
								
	/**
	 * Extrahiert aus einem kompletten Dateinamen, den Dateinamen, ohne Pfad und Extension
	 */
	private String extractFileName(String fn)
	{
		int p;
		String rs = fn;
		
		// Cuts everything up to the last FILE_SEP and from the last dot onward. With FILE_SEP "/",
		// "/a/b.c.jpg" gives "b.c".
		if ((p = fn.lastIndexOf(Global.FILE_SEP)) != -1)
			rs = rs.substring(p + 1);
		
		if ((p = rs.lastIndexOf(".")) != -1)
			rs = rs.substring(0, p);
		
		return rs;
	}
	
	
	/**
	 * Konvertiert den Dateinamen in einen 'gut' sicheren Dateinamen
	 */
	private String convertToSafedFilename(String fn)
	{
		// Lower-casing first lets the replacements below catch upper-case letters too. For
		// example, "Größe Ü.JPG" becomes "groesse ue.jpg".
		String new_fn = fn.toLowerCase().trim();
		
		new_fn = new_fn.replaceAll("\u00E4", "ae");		// ae
		new_fn = new_fn.replaceAll("\u00F6", "oe");     // oe
		new_fn = new_fn.replaceAll("\u00FC", "ue");     // ue
		new_fn = new_fn.replaceAll("\u00DF", "ss");     // ss
		new_fn = new_fn.replaceAll("[\u00E9\u00E8\u00EA]", "e");
		new_fn = new_fn.replaceAll("[\u00E1\u00E0\u00E2]", "a");
		
		// AllgemeineEntfernungen abseits von 'normale' Buchstaben
		
		new_fn = new_fn.replaceAll("[^a-z0-9-_@\\.\\s]", "-");	
		
		// Runs of dashes collapse into one, so "a&&b" becomes "a-b".
		new_fn = new_fn.replaceAll("-+", "-");
		
		return new_fn;
	}
	
}
