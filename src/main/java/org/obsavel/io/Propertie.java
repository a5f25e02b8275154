package org.obsavel.io;

import org.obsavel.util.StringUtil;

/**
 * Represents a Propertie
 */
public class Propertie implements Cloneable {

	/**
	 * Shared by every instance and not synchronized, so ids from concurrent constructors can
	 * repeat.
	 */
	protected static int seq_id = 0;
	protected String value = "";
	protected int id = -1;

	/**
	 * Constructor.
	 * @param value associated Value, ATTENTION: values with brackets ([[<value>]]) signs leads to problems!
	 */
	public Propertie(String value) {
		this.value = value;
		this.id = Propertie.seq_id;
		Propertie.seq_id += 1;
	}

	/**
	 * Constructor. Parameter Values wil be joined to an String-Array like [[<value1>]][[<value2>]]...
	 * @param values An String-Array with values
	 */
	public Propertie(String[] values) {
		this.value = joinArray(values);
		this.id = Propertie.seq_id;
		Propertie.seq_id += 1;
	}

	/**
	 * Returns the value, wich was set via constructor or setValue
	 * @return String
	 */
	public String getValue() {
		return this.value;
	}

	/**
	 * Returns an Array set in Constructor or via setValues, see splitArray
	 * @return String-Array, if joinArray was used
	 * @throws Exception like Parse-Exceptions
	 */
	public String[] getValues() throws Exception {
		// Both markers must be present for the bracket format; otherwise the value is split on
		// '|', the separator PropertieList.toString uses.
		if ((this.value.indexOf("[[") != -1) && (this.value.indexOf("]]") != -1)) {
			return splitArray(this.value);
		}
		return StringUtil.split(this.value, '|');
	}

	/**
	 * Returns the sequential ID which was assigned by the constructor
	 * @return int
	 */
	public int getID() {
		return this.id;
	}

	/**
	 * Sets the Value
	 * @param value
	 */
	public void setValue(String value) {
		this.value = value;
	}

	/**
	 * Sets the Value - Array
	 * @param values An String-Array with values
	 */
	public void setValues(String[] values) {
		this.value = joinArray(values);
	}

	/**
	 * Generates an Propertie-Object with the actual value
	 */
	public Object clone() {
		// A clone takes a new sequential id rather than copying the original's.
		return new Propertie(this.value);
	}

	/**
	 * Generates an String from the actual Propertie object
	 */
	public String toString() {
		return this.value;
	}

	/**
	 * Compares 2 Properties, if value is they same
	 * @param p another Property
	 * @result true = same Value; false = different Value
	 */
	public boolean isEqual(Propertie p) {
		boolean rc = true;

		// A null on either side counts as equal, so only two non-null, different values give
		// false.
		if ((this.value != null) && (p.getValue() != null)) {
			if (!this.value.equals(p.getValue())) rc = false;
		}

		return rc;
	}

	/* -------------- protected Functions ------------ */

	/**
	 * Generates an String-Array like [[<value1>]][[<value2>]]...
	 * @param values
	 * @return String
	 */
	protected String joinArray(String[] values) {
		String rs = "";
		for (int i=0;i < values.length;i++) {
			// Example: {"a","b"} becomes "[[a]][[b]]"; an empty array gives "", which getValues
			// then splits on '|'.
			rs += "[["+ values[i] +"]]";
		}
		return rs;
	}

	/**
	 * Generates an String-Array
	 * @param value Value
	 * @return String-Array
	 * @throws Exception If syntax is wrong
	 */
	protected String[] splitArray(String value) throws Exception {

		String[] ra = new String[0];

		if (value.length() > 0) {

			// Each element takes at least the four characters "[[]]", so the buffer holds them all.
			String[] tmp = new String[value.length() / 4];
			int b = 0;
			int e = 0;
			int idx = 0;

			// String-Array splitten
			while ((b = value.indexOf("[[",b)) != -1) {
				// An element cannot contain "]]", because the first closing pair after "[[" ends
				// it.
				e = value.indexOf("]]",b+2);
				if (e == -1) throw new Exception("Invalid Array-String: "+ value);
				tmp[idx] = value.substring(b+2,e);
				// Text between pairs is skipped: "x[[a]]y[[b]]" gives {"a","b"}.
				b = e+2;
				idx += 1;
			}

			ra = new String[idx];
			System.arraycopy(tmp,0,ra,0,idx);
		}

		return ra;
	}
}
