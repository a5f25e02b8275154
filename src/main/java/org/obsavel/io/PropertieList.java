package org.obsavel.io;

import java.util.Vector;

/**
 * Represents a List of Propertie objects.
 */
public class PropertieList implements Cloneable {

	/**
	 * Keeps insertion order, which for read is the order of the same-named lines in the file.
	 */
	protected Vector list = new Vector();

	/**
	 * Adds a Propertie.
	 * @param p Propertie
	 */
	public void addPropertie(Propertie p) {
		this.list.addElement(p);
	}

	/**
	 * Gets a Propertie.
	 * @param index Index
	 * @return Propertie, throws an Exception if the Index is out of range.
	 */
	public Propertie getPropertieAt(int index) {
		return (Propertie)this.list.elementAt(index);
	}

	/**
	 * Removes a Propertie.
	 */
	public void removePropertie(int index) {
		this.list.remove(index);
	}

	/**
	 * Returns the List Size
	 * @return int
	 */
	public int size() {
		return this.list.size();
	}

	/**
	 * Removes all Properties.
	 */
	public void clear() {
		this.list.clear();
	}

	/**
	 * Generates a copy of the Properties
	 */
	public Object clone() {
		PropertieList clone_list = new PropertieList();
		for (int i=0;i < this.list.size();i++) {
			Propertie p = (Propertie)this.list.get(i);
			clone_list.addPropertie((Propertie)p.clone());
		}
		return clone_list;
	}

	/**
	 * Returns the Value as String
	 */
	public String toString() {
		String rs = "";

		for (int i=0;i < this.list.size();i++) {
			Propertie p = (Propertie)this.list.get(i);
			// The values are joined with '|', so a value that itself contains '|' cannot be told
			// apart afterwards.
			rs += p.getValue();
			if (i+1 < this.list.size()) {
				rs += "|";
			}
		}

		return rs;
	}

}
