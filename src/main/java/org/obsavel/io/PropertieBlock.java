package org.obsavel.io;

import java.util.Iterator;
import java.util.TreeMap;

/**
 * This Class represents a Block of Properties.
 */
public class PropertieBlock {

	private String name = "";
	/**
	 * Holds both Propertie and PropertieList values under one key space, sorted by name, which
	 * fixes the order used by save and toString.
	 */
	private TreeMap list = new TreeMap();
	/**
	 * Only the PropertieManager-created "default" block sets this; read discards such a block once
	 * a named block appears.
	 */
	private boolean is_default = false;

	/**
	 * Contructor: deined as protected, because this will only be used by the PropertieManager Class
	 * @param name Blockname
	 * @param is_default Blockstate-Attribute
	 */
	protected PropertieBlock(String name,boolean is_default) {
		this.name = name;
		this.is_default = is_default;
	}

	/**
	 * Contructor
	 */
	public PropertieBlock() {
	}

	/**
	 * Contructor
	 * @param name
	 */
	public PropertieBlock(String name) {
		this.name = name;
	}

	/**
	 * Gets the PropertieBlock State. This Block exists by default.
	 * @return boolean
	 */
	protected boolean isDefault() {
		return this.is_default;
	}

	/**
	 * Gets the Block Name
	 * @return String
	 */
	public String getName() {
		return this.name;
	}

	/**
	 * Sets the Block Name
	 * @param name
	 */
	public void setName(String name) {
		this.name = name;
	}

	/**
	 * Gets a Propertie object
	 * @param name Propertie name
	 * @return Propertie object
	 */
	public Propertie getPropertie(String name) {
		return (Propertie)this.list.get(name);
	}

	/**
	 * Gets the Value of a Propertie object
	 * @param name Propertie name
	 * @return String
	 */
	public String getString(String name) {
		Propertie p = (Propertie)this.list.get(name);
		// Throws NullPointerException for an unknown name and ClassCastException if the name holds
		// a PropertieList.
		return p.getValue();
	}

	/**
	 * Gets a boolean value.
	 * @param name Propertie name
	 * @return boolean
	 */
	public boolean getBool(String name) {
		// Any value other than "true" in any case gives false.
		return getString(name).equalsIgnoreCase("TRUE");
	}

	/**
	 * Gets an Integer value.
	 * @param name Propertie name
	 * @return int
	 */
	public int getInteger(String name) {
		// Throws NumberFormatException on non-numeric text, so "1.0" fails here.
		return Integer.parseInt(getString(name));
	}

	/**
	 * Gets a Long value.
	 * @param name Propertie name
	 * @return long
	 */
	public long getLong(String name) {
		return Long.parseLong(getString(name));
	}

	/**
	 * Gets a Double value.
	 * @param name Propertie name
	 * @return double
	 */
	public double getDouble(String name) {
		return Double.parseDouble(getString(name));
	}

	/**
	 * Gets a String-Array
	 * @param name Propertie name
	 * @return String-Array
	 */
	public String[] getArray(String name) throws Exception {
		Propertie p = (Propertie)this.list.get(name);
		return p.getValues();
	}

	/**
	 * Returns a PropertieList for this name, use setPropertieList to set this name / value pair!
	 * @param name Propertie name
	 * @return PropertieList
	 */
	public PropertieList getPropertieList (String name) {
		// Throws ClassCastException if the name holds a single Propertie.
		return (PropertieList)this.list.get(name);
	}

	/**
	 * Basic function to set a value
	 * @param name name
	 * @param prop Propertie object
	 */
	public void setPropertie(String name,Propertie prop) {
		if (this.list.containsKey(name)) {
			this.list.remove(name);
			this.list.put(name,prop);
		}
		else {
			this.list.put(name,prop);
		}
	}

	/**
	 * Basic function to set a value
	 * @param name name
	 * @param value
	 */
	public void setString(String name, String value) {
		if (this.list.containsKey(name)) {
			Propertie p = (Propertie)this.list.get(name);
			// The existing object is changed in place, so its id stays and any caller holding it
			// sees the new value; a PropertieList under this name causes ClassCastException.
			p.setValue(value);
		}
		else {
			Propertie p = new Propertie(value);
			this.list.put(name,p);
		}
	}

	/**
	 * Sets a boolean value. This will be written in the File as TRUE or FALSE
	 * @param name
	 * @param b boolean
	 */
	public void setBool(String name, boolean b) {
		String value = "FALSE";
		if (b) {
			value = "TRUE";
		}
		setString(name,value);
	}

	/**
	 * Sets an Integer value.
	 * @param name
	 * @param i int
	 */
	public void setInteger(String name, int i) {
		setString(name,i+"");
	}

	/**
	 * Sets a Long value.
	 * @param name
	 * @param l long
	 */
	public void setLong(String name, long l) {
		setString(name,l+"");
	}

	/**
	 * Sets a Double value
	 * @param name
	 * @param d double
	 */
	public void setDouble(String name, double d) {
		setString(name,d+"");
	}

	/**
	 * Sets a String-Array. This will be saved in the File as String like "[[val1]][[val2]]...
	 * @param name
	 * @param values String-Array
	 */
	public void setArray(String name, String[] values) {
		if (this.list.containsKey(name)) {
			Propertie p = (Propertie)this.list.get(name);
			p.setValues(values);
		}
		else {
			Propertie p = new Propertie(values);
			this.list.put(name,p);
		}
	}

	/**
	 * Sets a PropertieList for a name. A PropertieList is a List of same-named Properties.
	 * @param name Propertie name
	 * @param pl PropertieList
	 */
	public void setPropertieList(String name,PropertieList pl) {
		if (this.list.containsKey(name)) {
			// Replacing a key drops the earlier value whether it was a single Propertie or a list.
			this.list.remove(name);
		}
		this.list.put(name,pl);
	}

	/**
	 * Removes an entry
	 * @param name Propertie name
	 */
	public void remove(String name) {
		if (this.list.containsKey(name)) {
			this.list.remove(name);
		}
	}

	/**
	 * Removes all entries
	 */
	public void clear() {
		this.list.clear();
	}

	/**
	 * Checks the Equality of another PropertieBlock object, means content of PropertieList-objects
	 * @param pb Other PropertieBlock
	 * @return true: Values are equal; false: Values are different
	 */
	public boolean isEquals(PropertieBlock pb) {
		// With the same number of keys, every key of this block found in pb means the same keys.
		try {
			if (this.list.size() != pb.list.size()) {
				return false;
			}
			Iterator it = this.list.keySet().iterator();
			while (it.hasNext()) {
				String key = (String)it.next();
				Object obj = this.list.get(key);
				if (obj instanceof Propertie) {
					// Property
					Propertie p1 = (Propertie)obj;
					// A missing key yields null, on which isEqual throws NullPointerException, which
					// the catch turns into false.
					Propertie p2 = pb.getPropertie(key);
					if (!p1.isEqual(p2)) {
						return false;
					}
				}
				else if (obj instanceof PropertieList) {
					// PropertyList
					PropertieList pl1 = (PropertieList)obj;
					PropertieList pl2 = pb.getPropertieList(key);
					// A missing list in pb throws NullPointerException here, which the catch turns
					// into false.
					if (pl1.size() != pl2.size()) {
						return false;
					}
					for (int i=0;i < pl1.size();i++) {
						Propertie p1 = pl1.getPropertieAt(i);
						Propertie p2 = pl2.getPropertieAt(i);
						if (!p1.isEqual(p2)) {
							return false;
						}
					}
				}
			}
			return true;
		}
		catch (NullPointerException ex) {
			return false;
		}
		catch (ClassCastException ex) {
			return false;
		}
	}

	/**
	 * Generates a copy of this PropertieBlock object
	 */
	public Object clone() {
		// The is_default flag is not carried over; clones are never treated as the default block.
		PropertieBlock clone_block = new PropertieBlock();
		clone_block.setName(this.name);
		Iterator it = this.list.keySet().iterator();
		while (it.hasNext()) {
			String key = (String)it.next();
			Object obj = this.list.get(key);
			if (obj instanceof Propertie) {
				Propertie p = (Propertie)obj;
				clone_block.setPropertie(key,(Propertie)p.clone());
			}
			else if (obj instanceof PropertieList) {
				PropertieList pl = (PropertieList)obj;
				clone_block.setPropertieList(key,(PropertieList)pl.clone());
			}
		}
		return clone_block;
	}

	/**
	 * Generates a String from all Data. (Debug)
	 */
	public String toString() {
		String rs = "";

		rs += this.name +"\n";

		Iterator it = this.list.keySet().iterator();
		while (it.hasNext()) {
			String key = (String)it.next();
			Object obj = this.list.get(key);
			if (obj instanceof Propertie) {
				Propertie p = (Propertie)obj;
				rs += "("+ p.id +") "+ key +"="+ p.getValue() +"\n";
			}
			else if (obj instanceof PropertieList) {
				// PropertyList
				PropertieList pl = (PropertieList)obj;
				for (int i=0; i < pl.size();i++) {
					Propertie p = pl.getPropertieAt(i);
					rs += "("+ p.id +") "+ key +"="+ p.getValue() +"\n";
				}
			}
		}

		return rs;
	}

	/**
	 * Only for PropertieManager, to get acces to all values
	 * @return Iterator
	 */
	protected Iterator getKeyIterator() {
		return this.list.keySet().iterator();
	}

	/**
	 * Only for PropertieManager, to get acces to all values
	 * @param name
	 * @return Propertie or PropertieList
	 */
	protected Object get(String name) {
		return this.list.get(name);
	}

}
