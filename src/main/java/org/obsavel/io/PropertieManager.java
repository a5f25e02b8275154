package org.obsavel.io;

import java.util.Iterator;
import java.util.Vector;

/**
 * Class for read/write from/to an Textfile. The Textfile-Syntax is the same as in Windows - *.ini-Files. The data,
 * that are in use, can be found in PropertieBlocks.
 */
public class PropertieManager  extends LineAccess implements Cloneable {

	// List of PropertieBlocks
	private Vector block_list = new Vector();
	/**
	 * Shared cursor for getFirst/getNext; it drops back to 0 after a miss so the next search
	 * starts over.
	 */
	private int next_block_idx = 0;

	/**
	 * Contructor
	 */
	public PropertieManager() {
		super();
	}

	/**
	 * Constructor, see Attribute 'encode'
	 * @param encode Encode-Attribute, see LineAccess
	 */
	public PropertieManager(boolean encode) {
		super(encode);
	}

	/**
	 * Constructor
	 * @param fn File name of the Propertie-File
	 */
	public PropertieManager(String fn) {
		super(fn);
	}

	/**
	 * Contructor
	 * @param fn File name of the Propertie-File
	 * @param encode Encode-Attribute, see LineAccess
	 */
	public PropertieManager(String fn, boolean encode) {
		super(fn, encode);
	}

	/**
	 * Returns the Size of the PropertieBlock - List
	 * @return int;
	 */
	public int getPropertieBlockSize() {
		return this.block_list.size();
	}

	/**
	 * Returns a PropertieBlock from the List
	 * @param idx Index in PropertieBlock-List
	 * @return PropertieBlock, throws an Exception if the Index is out of range
	 */
	public PropertieBlock getPropertieBlock(int idx) {
		return (PropertieBlock)this.block_list.get(idx);
	}

	/**
	 * Returns the first PropertieBlock
	 * @param name Name of PropertieBLock
	 * @return PropertieBlock or null, if no block was find
	 */
	public PropertieBlock getFirstPropertieBlock(String name) {
		this.next_block_idx = 0;
		for (int i=0; i < this.block_list.size();i++) {
			PropertieBlock pb = (PropertieBlock)this.block_list.get(i);
			// A null name matches every block, so first/next walk through all blocks.
			if ((name == null) || ((name != null) && pb.getName().equals(name))) {
				this.next_block_idx = i+1;
				return pb;
			}
		}
		this.next_block_idx = 0;
		return null;
	}

	/**
	 * Returns the next PropertieBlock after the last one found
	 * @param name Name of PropertieBLock
	 * @return PropertieBlock or null, if no block was find
	 */
	public PropertieBlock getNextPropertieBlock(String name) {
		for (int i=this.next_block_idx; i < this.block_list.size();i++) {
			PropertieBlock pb = (PropertieBlock)this.block_list.get(i);
			if ((name == null) || ((name != null) && pb.getName().equals(name))) {
				this.next_block_idx = i+1;
				return pb;
			}
		}
		this.next_block_idx = 0;
		return null;
	}
	
	/**
	 * Sets one Property-Block
	 * @param idx Index der in die Liste eingetragen werden soll. ACHTUNG: Liefert bei einem Index außerhalb der Liste eine Exception!!!
	 * @param block PropertieBlock
	 */
	public void setPropertieBlock (int idx,PropertieBlock block) {
		this.block_list.set(idx,block);
	}

	/**
	 * Adds a Property Block to the List
	 * @param block PropertieBlock
	 */
	public void addPropertieBlock(PropertieBlock block) {
		this.block_list.add(block);
	}

	/**
	 * Reads the File 'fn' and builds a List of PropertieBlocks.
	 * @throws PropertieManagerException Propertie-Fehler
	 */
	public void read() throws PropertieManagerException {
		String line = null;

		String block = "";
		String name = "";
		String last_name = "";
		String value = "";
		boolean first_eq_var = true;

		Propertie pr = null;
		PropertieList pl = null;
		// Keys found before any [section] go into this block; it is removed when the first section
		// header appears.
		PropertieBlock pb = new PropertieBlock("default",true);

		this.block_list.clear();
		this.block_list.add(pb);

		try {
			openRead(fn);

			while ((line = readLine()) != null) {
				try {
					line = line.trim();

					if (!(line.equals("")) && (!line.startsWith("#")) && (!line.startsWith("//"))) { //leere Zeilen und Kommentare überspringen
						if ((line.startsWith("[")) && (line.endsWith("]"))) { //Blockbegin?
							// Example: "[db]" gives block name "db"; duplicate names make separate
							// blocks.
							block = line.substring(1,line.length()-1);
							if (pb.isDefault()) {
								// default block löschen
								this.block_list.remove(0);
							}
							pb = new PropertieBlock(block);
							this.block_list.add(pb);
							last_name = "";
						}
						else {
							// A line without '=' makes indexOf return -1 and substring throw,
							// which is reported with the offending line.
							name = line.substring(0,line.indexOf('='));
							// Only the first '=' splits, so "a=b=c" gives name "a" and value
							// "b=c".
							value = line.substring(line.indexOf('=')+1);

							value = WSpaceDecode(value);

							// Only consecutive repeats form a list; "a=1, b=2, a=3" makes the
							// second a replace the first.
							if (last_name.equals(name)) {
								// The first repeat turns the stored single value into a list
								// holding both; later repeats append to that same list.
								if (first_eq_var) {
									// nun wird aus einem einfachen Wert
									// eine Propertie-Liste
									// der alte Eintrag muss überschrieben werden
									pr = pb.getPropertie(last_name);
									pl = new PropertieList();
									pl.addPropertie(pr);
									pr = new Propertie(value);
									pl.addPropertie(pr);
									pb.setPropertieList(last_name,pl);
									first_eq_var = false;
								}
								else {
									pr = new Propertie(value);
									pl.addPropertie(pr);
								}
							}
							else {
								pr = new Propertie(value);
								pb.setPropertie(name,pr);
								first_eq_var = true;
							}
							last_name = name;
						}
					}
				}
				catch (Exception ex) {
					// Per-line errors are wrapped with the line text; the outer catch then wraps
					// this message again.
					throw new PropertieManagerException("Variable-Error in Line: '"+ line +"', " + ex);
				}
			}
			closeRead();
		}
		catch (Exception ex) {
			// A failure closes the file and leaves block_list partly filled.
			try { closeRead(); } catch (Exception e) {}
			throw new PropertieManagerException(ex + "");
		}
	}

	/**
	 * Saves the List fof PropertyBlocks in the File 'fn'
	 * @throws PropertieManagerException Propertie-Fehler
	 */
	public void save() throws PropertieManagerException {
		try {
			openWrite(fn);

			writeLine("#############################################");
			// Lines starting with '#' are skipped by read, so this header does not come back as
			// data.
			writeLine("# generated by obsavel.util.PropertieManager #");
			writeLine("#     CRLF -> '\\n'   TAB -> '\\t'            #");
			writeLine("#############################################");

			for (int i=0; i < this.block_list.size();i++) {
				PropertieBlock pb = (PropertieBlock)this.block_list.get(i);
				writeLine("");
				writeLine("["+ pb.getName() +"]");
				writeLine("");

				Iterator it = pb.getKeyIterator();
				while (it.hasNext()) {
					String name = (String)it.next();
					Object obj = pb.get(name);
					if (obj instanceof Propertie) {
						Propertie p = (Propertie)obj;
						// Values are encoded so that line breaks and tabs in them survive the
						// one-line format; read decodes them with WSpaceDecode.
						String value = WSpaceEncode(p.getValue());
						writeLine(name+"="+value);
					}
					else if (obj instanceof PropertieList) {
						// PropertyList
						PropertieList pl = (PropertieList)obj;
						for (int l=0; l < pl.size();l++) {
							Propertie p = pl.getPropertieAt(l);
							String value = WSpaceEncode(p.getValue());
							// A list is written as repeated name=value lines, which read joins
							// back into a list.
							writeLine(name+"="+value);
						}
					}
				}
			}

			bw.flush();
			closeWrite();
		}
		catch (Exception ex) {
			throw new PropertieManagerException(ex + "");
		}
	}

	/**
	 * Removes all Property Blocks from the List
	 */
	public void clear() {
		this.block_list.clear();
	}

	/**
	 * Generates a copy of itself
	 */
	public Object clone() {
		PropertieManager clone_man = new PropertieManager();
		// Blocks are deep-copied through their clone methods, so changes to the copy do not reach
		// this manager.
		clone_man.setFileName(this.fn);
		clone_man.setEncode(this.encode);
		for (int i=0; i < this.block_list.size();i++) {
			PropertieBlock pb = (PropertieBlock)this.block_list.get(i);
			clone_man.addPropertieBlock((PropertieBlock)pb.clone());
		}
		return clone_man;
	}

	/**
	 * Compares the PropertieBlock-Values
	 * @param pm other PropertieManager
	 * @result true = same Values; false = different Values (order and values)
	 */
	public boolean isEquals(PropertieManager pm) {
		// Blocks are compared by position, so the same blocks in a different order are not equal.
		if (this.block_list.size() != pm.getPropertieBlockSize()) {
			return false;
		}
		try {
			for (int i=0; i < this.block_list.size();i++) {
				PropertieBlock pb1 = (PropertieBlock)this.block_list.get(i);
				PropertieBlock pb2 = pm.getPropertieBlock(i);
				if (!pb1.isEquals(pb2)) {
					return false;
				}
			}
			return true;
		}
		catch (NullPointerException ex) {
			return false;
		}
	}

	/**
	 * Returns an Internal Display of the Configuration (Debug)
	 */
	public String toString() {
		String rs = "";

		for (int i=0; i < this.block_list.size();i++) {
			PropertieBlock pb = (PropertieBlock)this.block_list.get(i);
			rs += pb.toString() +"\n";
		}

		return rs;
	}

}
