/*
 * Pairs a local file with the server directory it is uploaded to, plus an uploaded flag that the
 * transfer loop sets. The directory is stored with forward slashes and without a slash at either
 * end. equals compares only the file, so two entries for the same file with different directories
 * are equal.
 */
package org.obsavel.httpupload;

import java.io.File;

/**
 * Ein Aufnahme-Objekt fuer die Upload-Liste
 */
public class UploadFile
{
	private static final long serialVersionUID = 1433153037257799631L;
	
	private File file = null;
	private String upload_dir = "";
	private boolean is_uploaded = false;
	
	public UploadFile(File file, String upload_dir)
	{
		this.file = file;
		
		// Only one slash is stripped at each end. For example, "\pics\2\" becomes "pics/2", while
		// "//a" becomes "/a".
		this.upload_dir = upload_dir.replace('\\', '/');
		
		if (this.upload_dir.startsWith("/"))
			this.upload_dir = this.upload_dir.substring(1);
		
		if (this.upload_dir.endsWith("/"))
			this.upload_dir = this.upload_dir.substring(0, this.upload_dir.length() - 1);
		
	}
	
	public File getFile()
	{
		return file;
	}
	
	public String getUploadDirectory()
	{
		return upload_dir;
	}
	
	public boolean hasUploadDirectory()
	{
		if (upload_dir.trim().length() > 0)
			return true;
		else
			return false;
	}
	
	public void setUploaded(boolean b)
	{
		is_uploaded = b;
	}
	
	public boolean isUploaded()
	{
		return is_uploaded;
	}
	
	public boolean equals(Object o)
	{
		if (o instanceof UploadFile)
		{
			UploadFile uf = (UploadFile)o;
			
			if ((file == null && uf.file == null) ||
			    (file != null && file.equals(uf.file)))
			{
				return true;
			}
		}
		
		return false;
	}
	
}
