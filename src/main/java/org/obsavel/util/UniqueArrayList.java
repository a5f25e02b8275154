/*
 * Keeps values in list order while a hash map ties each unique key to its value's position, so
 * values are read by index and changed or removed by key. put replaces a value in place or appends
 * it, while insert and both removes call increaseKeyIndex or decreaseKeyIndex to shift every
 * stored position at or after the changed one.
 */
package org.obsavel.util;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class UniqueArrayList<M, N> {

	private HashMap<M, Integer> keylist;
	private ArrayList<N> valuelist;
	
	public UniqueArrayList(int capacity) {
		keylist = new HashMap<M, Integer>(capacity);
		valuelist = new ArrayList<N>(capacity);
	}
		
	public UniqueArrayList() {
		this(10);
	}
		
	/**
	 * An existing key keeps its position and only its value is replaced; a new key is appended at
	 * the end.
	 */
	public void put(M key, N value) {
		int idx = -1;
		if(keylist.containsKey(key)) {
			idx = keylist.get(key);
			valuelist.set(idx, value);
		}else {
			valuelist.add(value);
			idx = valuelist.size() - 1;
		}
		keylist.put(key, idx);
	}

	public void insert(int index, M key, N value) {
		// Only an occupied position is accepted, so insert cannot append at the end.
		if(index >= 0 && index < valuelist.size()) {
			// A key already present first leaves its old place, which moves the later ones down.
			if(keylist.containsKey(key)) {
				// Example: with keys a, b, c at 0, 1, 2, insert(2, a, x) lowers the index to 1 and
				// gives b, x, c with a at 1.
				if(keylist.get(key) < index)
					index--;
				remove(key);
			}
			valuelist.add(index, value);
			// The later keys are shifted before the new key is stored, so the new key's own
			// position is not moved.
			increaseKeyIndex(index);
			keylist.put(key, index);
		}else {
			throw new ArrayIndexOutOfBoundsException("No element on index " + index);
		}
	}

	public N remove(int index) {
		if(index >= 0 && index < valuelist.size()) {
			N old_value = valuelist.remove(index);
			// The key is found before the map changes, while its stored position still equals
			// index.
			M key = getKeyByIndex(index);
			keylist.remove(key);		
			decreaseKeyIndex(index);
			return old_value;
		}else {
			throw new ArrayIndexOutOfBoundsException("No element on index " + index);
		}
	}

	public N remove(M key) {
		// For an absent key the map returns null, which fails when unboxed to int.
		int idx = keylist.remove(key);
		N old_value = valuelist.remove(idx);
		decreaseKeyIndex(idx);
		return old_value;
	}
	
	public Object[] toArray() {
		return valuelist.toArray();
	}

	public N[] toArray(N[] a) {
		return valuelist.toArray(a);
	}
		
	public int size() {
		return valuelist.size();
	}
		
	public void clear() {
		keylist.clear();
		valuelist.clear();
	}

	public boolean isEmpty() {
		return valuelist.isEmpty();
	}

	public Iterator<N> iterator() {
		return valuelist.iterator();
	}

	public N get(int index) {
		return valuelist.get(index);
	}

	public boolean contains(N value) {
		return valuelist.contains(value);
	}

	public int indexOf(N value) {
		return valuelist.indexOf(value);
	}

	public int lastIndexOf(N value) {
		return valuelist.lastIndexOf(value);
	}

	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer("{");	
		for(int idx = 0; idx < valuelist.size(); idx++) {
			M key = getKeyByIndex(idx);
			sb.append(key + "=" + valuelist.get(idx));
			if(idx + 1 < valuelist.size())
				sb.append(", ");
		}
		sb.append("}");
		return sb.toString();
	}
		
	/**
	 * Scans every key for the one stored at index and returns null if none matches.
	 */
	private M getKeyByIndex(int index) {
		Iterator iterator = keylist.keySet().iterator();
		M key;
		
		while (iterator.hasNext()) {
			key = (M) iterator.next();
			if(index == keylist.get(key))
				return key;
		}
		
		return null;
	}

	private void increaseKeyIndex(int start_index) {
		for(M key: keylist.keySet()) {
			int idx = keylist.get(key);
			if(idx >= start_index)
				keylist.put(key, idx+1);
		}
	}
	
	private void decreaseKeyIndex(int start_index) {
		for(M key: keylist.keySet()) {
			int idx = keylist.get(key);
			if(idx >= start_index)
				keylist.put(key, idx-1);
		}
	}
}
