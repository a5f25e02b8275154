/*
 * Adapts a list of UploadFile entries to a combo-box model that shows each entry by its file name.
 * It keeps its own ArrayList and overrides getSize and getElementAt to read from it, and fires a
 * contents-changed event after each edit.
 */
package org.obsavel.httpupload;

import java.util.ArrayList;

import javax.swing.DefaultComboBoxModel;

public class FileListModel extends DefaultComboBoxModel
{
	private static final long serialVersionUID = -131677534799356896L;
	private ArrayList<UploadFile> list = null;

	public FileListModel()
	{
		list = new ArrayList<UploadFile>();
	}
	
	public FileListModel(ArrayList<UploadFile> list)
	{
		setFileList(list);	
	}
	
	/**
	 * The list is kept by reference, not copied, and must be non-null because its size is read at
	 * once.
	 */
	public void setFileList(ArrayList<UploadFile> list)
	{
		this.list = list;
		fireContentsChanged("",0, list.size());	
	}
	
	public ArrayList<UploadFile> getFileList()
	{
		return list;
	}
	
	public Object getElementAt(int idx)
	{		
		return list.get(idx).getFile().getName();
	}

	public String getAbsolutePath(int idx)
	{
		return list.get(idx).getFile().getAbsolutePath();
	}

	public void addElement(UploadFile f)
	{
		list.add(f);
		fireContentsChanged("",0, list.size());			
	}
	
	/**
	 * Entries at all indices in idx are collected first and only then removed as objects, so
	 * earlier removals cannot shift later indices. For example, idx {1,3} on [a,b,c,d] leaves
	 * [a,c] and returns 1, the first entry of idx, or -1 if idx is empty.
	 */
	public int removeElements(int[] idx)
	{
		int min_idx = -1;
		
		Object[] obj = new Object[idx.length];

		for (int i = 0; i < idx.length; i++)
		{
			if (i == 0) min_idx = idx[i];
			obj[i] = list.get(idx[i]);
		}
		for (int i = 0; i < obj.length; i++)
		{
			list.remove(obj[i]);
		}
		fireContentsChanged("",0, list.size());
		
		return min_idx;
	}

	public void refreshList()
	{
		fireContentsChanged("",0, list.size());
	}
	
	public int getSize()
	{
		return list.size();
	}	
}
