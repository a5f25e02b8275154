/*
 * Presents a list of UploadFile entries as a read-only table with three columns: row number, file
 * name and size in kilobytes. The list is held by reference, and edits go through addElement and
 * removeElements. Each change fires a table-data event so a JTable showing the model redraws.
 */
package org.obsavel.httpupload;

import java.util.ArrayList;

import javax.swing.table.AbstractTableModel;

public class FileTableModel extends AbstractTableModel
{
	private static final long serialVersionUID = -9083196032795738022L;

	private String[] columnNames = { "Nr", "Dateiname", "Grösse" };
	private ArrayList<UploadFile> list = null;

	public FileTableModel()
	{
		list = new ArrayList<UploadFile>();
	}

	/**
	 * The caller's list is used directly, so later changes made through this model are visible to
	 * whoever else holds it.
	 */
	public FileTableModel(ArrayList<UploadFile> list)
	{
		this.list = list;
		fireTableDataChanged();
	}

	public void setColumnNames(String nr, String filename, String size)
	{
		columnNames[0] = nr;
		columnNames[1] = filename;
		columnNames[2] = size;
		
		// The null event is passed on to listeners; JTable treats a null event as a structure
		// change, which rebuilds the header with the new names.
		fireTableChanged(null);
	}
	
	public int getColumnCount()
	{
		return columnNames.length;
	}

	public String getColumnName(int columnIndex)
	{
		return columnNames[columnIndex];
	}

	public int getRowCount()
	{
		return list.size();
	}

	public ArrayList<UploadFile> getFileList()
	{
		return list;
	}

	public Object getValueAt(int rowIndex, int columnIndex)
	{
		UploadFile ufile = list.get(rowIndex);

		String rs = "";
		switch (columnIndex)
		{
			case 0:
				rs = String.valueOf(rowIndex + 1);
				break;
			case 1:
				rs = ufile.getFile().getName();
				break;
			case 2:
				// Integer division truncates, so a 1500-byte file shows "1 KB" and a 500-byte file
				// "0 KB". Column 0 counts from 1, and any other column index leaves the empty
				// string.
				rs = String.valueOf(ufile.getFile().length() / 1024) + " KB";
				break;
		}

		return rs;

	}

	public String getAbsolutePath(int idx)
	{
		return list.get(idx).getFile().getAbsolutePath();
	}

	// Die Tabelle soll nicht veränderbar sein
	public boolean isCellEditable(int rowIndex, int columnIndex)
	{
		return false;
	}

	// Da alle Felder nicht editierbar sind ist diese Methode leer
	public void setValueAt(Object aValue, int rowIndex, int columnIndex)
	{

	}

	public void addElement(UploadFile f)
	{
		list.add(f);
		fireTableDataChanged();
	}

	/**
	 * Uses the same two-pass removal as the list model: entries are gathered by index before any
	 * is removed, so indices stay valid. The first entry of idx is returned, or -1 if idx is
	 * empty.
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
		fireTableDataChanged();

		return min_idx;
	}

	public void refreshList()
	{
		fireTableDataChanged();
	}

	public int getSize()
	{
		return list.size();
	}
}
