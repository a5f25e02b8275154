package org.obsavel.io;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * Helps writing Logfiles
 */
public class Logfile {

	/**
	 * Levels are ordered: a message is written only when its level is at least the configured
	 * minimum, so LL_ALL lets everything through.
	 */
	public static final int LL_ALL = 0;
	public static final int LL_WARNING = 1;
	public static final int LL_ERROR = 2;
	public static final int LL_FATAL_ERROR = 3;

	/**
	 * Null means not open; setMessage and getMessage open lazily when these are null.
	 */
	protected BufferedWriter bufw = null;
	protected BufferedReader bufr = null;

	protected String log_fn = "program.log";
	protected boolean append = false;
	protected int log_level = LL_ALL;

	/**
	 * Contructor
	 */
	public Logfile() {}

	/**
	 * Contructor: Constructor with Logfilenames
	 * @param fn Logfilename
	 */
	public Logfile(String fn) {
		log_fn = fn;
	}

	/**
	 * Contructor: Constructor with Logfilenames and append-Attribute
	 * @param fn Logfilename
	 * @param append Append-Attribute
	 */
	public Logfile(String fn, boolean append) {
		log_fn = fn;
		this.append = append;
	}

	/********************
	 * Logfile Open, Closing
	 */

	/**
	 * Opens a Logfile for Write-Access, see openWrite(String,boolean)
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public void openWrite() throws FileNotFoundException,IOException {
		File lf = new File(log_fn);
		// Appending only happens when append is set and the file already exists; otherwise the
		// file is truncated or created.
		if (append && lf.isFile()) {
			bufw = new BufferedWriter(new FileWriter(log_fn,true));
		}
		else {
			bufw = new BufferedWriter(new FileWriter(log_fn));
		}
	}

	/**
	 * Opens a Logfile for Write-Access
	 * @param fn Filename
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public void openWrite(String fn) throws FileNotFoundException,IOException {
		this.log_fn = fn;
		openWrite();
	}

	/**
	 * Opens a Logfile for Write-Access
	 * @param fn
	 * @param append if set, the Logfile is opened or a new Logfile will be created
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public void openWrite(String fn, boolean append) throws FileNotFoundException,IOException {
		this.log_fn = fn;
		this.append = append;
		openWrite();
	}

	/**
	 * Closes a Logfile
	 * @throws IOException
	 */
	public void closeWrite() throws IOException {
		// Throws NullPointerException if no writer is open, because nothing checks bufw first.
		bufw.flush();
		bufw.close();
		// Resetting to null lets the next setMessage reopen the file, and truncate it again unless
		// append is set.
		bufw = null;
	}

	/**
	 * Opens a Logfile for Read-Access
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public void openRead() throws FileNotFoundException,IOException {
		bufr = new BufferedReader(new FileReader(log_fn));
	}

	/**
	 * Opens a Logfile for Read-Access
	 * @param fn Filename
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public void openRead(String fn) throws FileNotFoundException,IOException {
		log_fn = fn;
		openRead();
	}

	/**
	 * Closes a Logfile
	 * @throws IOException
	 */
	public void closeRead() throws IOException {
		// Throws NullPointerException if the file was never opened for reading.
		bufr.close();
		bufr = null;
	}

	/*******************+
	 * Write and Read Data
	 */

	/**
	 * Sets the minimum Log-Level of messages to be written
	 * @param log_level
	 */
	public synchronized void setLoglevel(int log_level) {
		this.log_level = log_level;
	}

	/**
	 * Entry in Logfile
	 * @param mess Message
	 * @throws IOException
	 */
	public synchronized void setMessage(String mess) throws IOException {
		setMessage(mess, Logfile.LL_ALL);
	}

	/**
	 * Entry in Logfile
	 * @param mess
	 * @param log_level
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public synchronized void setMessage(String mess, int log_level) throws FileNotFoundException,IOException {
		// A message below the current minimum is dropped silently and never opens the file.
		if (log_level >= this.log_level) {
			if (bufw == null) {
				openWrite();
			}
			bufw.write(mess);
			bufw.newLine();
			// Each message is flushed on its own line, so the file stays readable while the writer
			// is still open.
			bufw.flush();
		}
	}

	
	/**
	 * Reads an Logfileline, opens the Logfile for Read-Access if needed
	 * @return String
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	public synchronized String getMessage() throws FileNotFoundException,IOException {
		if (bufr == null) {
			openRead();
		}
		// Returns null at end of file; the reader stays open until closeRead is called.
		return bufr.readLine();
	}
	
}
