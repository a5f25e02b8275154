/*
 * Keeps an ArrayList of values per key in a HashMap. put appends to the key's list, creating it on
 * first use, and the getters and removers read or change those lists. size counts keys while
 * totalSize counts all stored values, and the set and collection views come straight from the
 * inner map.
 */
package org.obsavel.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/** a HashMap which is able to save multiple objects on one key
  */
public class MultiHashMap<M, N> {

      private HashMap<M, ArrayList<N>> hm = new HashMap<M, ArrayList<N>>();

      /**
       * Values keep insertion order and duplicates are kept; the argument is returned unchanged.
       */
      public N put(M key, N value) {
         if (hm.containsKey(key) ) {
	    ArrayList<N> li = hm.get(key);
	    li.add(value);
	 }
	 else {
	    ArrayList<N> li = new ArrayList<N>();
	    li.add(value);
	    hm.put(key, li);
	 }
	 return value;
      }

      public ArrayList<N> get(M key) {
         // Returns the stored list itself, so changes to it change the map; an unknown key gives
         // null.
         return hm.get(key);
      }

      /**
       * An unknown key gives null, but a known key with an out-of-range index throws.
       */
      public N get(M key, int index) {
         ArrayList<N> li = hm.get(key);
	 if (li != null) {
	    if (index >= 0 && index < li.size()) {
               return li.get(index);
	    }
	    else {
               throw new ArrayIndexOutOfBoundsException("No element on index "+index);
	    }
	 }
	 return null;
      }

      public N getFirst(M key) {
         ArrayList<N> li = hm.get(key);
	 if (li != null && li.size()>0) {
            return li.get(0);
	 }
	 return null;
      }

      public N getLast(M key) {
         ArrayList<N> li = hm.get(key);
	 if (li != null && li.size()>0) {
            return li.get(li.size()-1);
	 }
	 return null;
      }

      public Object remove(Object key) {
         // Drops the key together with its whole list and returns that list, or null.
         return hm.remove(key);
      }

      public N remove(M key, int index) {
         ArrayList<N> li = hm.get(key);
	 if (li != null) {
	    if (index >= 0 && index < li.size()) {
               // Removing the last element leaves an empty list under the key, so containsKey
               // stays true and size still counts it, while getFirst returns null.
               return li.remove(index);
	    }
	    else {
               throw new ArrayIndexOutOfBoundsException("No element on index "+index);
	    }
	 }
	 return null;
      }

      public int size() {
         return hm.size();
      }

      public int totalSize() {
         ArrayList<N> li;
         int size = 0;
	 Iterator<ArrayList<N>> it = hm.values().iterator();
	 while (it.hasNext()) {
	    li = it.next();
	    if (li != null) {
               size+=li.size();
	    }
	 }
         return size;
      }

      public boolean containsKey(M key) {
         return hm.containsKey(key);
      }

      public boolean containsValue(N value) {
         ArrayList<N> li;
	 Iterator<N> jt;
         N o;
	 Iterator<ArrayList<N>> it = hm.values().iterator();
	 while(it.hasNext()) {
	    li = it.next();
	    if (li != null) {
	       jt = li.iterator();
	       while(jt.hasNext()) {
	          o = jt.next();
		  // Nulls match nulls; otherwise value.equals decides, so a null value never matches a
		  // non-null element.
		  if ((o == null && value == null) || (value != null && value.equals(o))) {
		     return true;
		  }
	       }
	    }
	 }
         return false;
      }

      public boolean isEmpty() {
         return hm.isEmpty();
      }

      public void clear() {
         hm.clear();
      }

      public Set<M> keySet () {
        return hm.keySet ();
      }

      public Set<Map.Entry<M, ArrayList<N>>> entrySet () {
        return hm.entrySet ();
      }

      public Collection<ArrayList<N>> values () {
        return hm.values ();
      }

      public boolean equals (Object o) {
        // Two MultiHashMap objects are equal when their keys hold equal lists.
        return o instanceof MultiHashMap && hm.equals (((MultiHashMap) o).hm);
      }

      public String toString() {
         StringBuffer sb = new StringBuffer();
         sb.append("{");
	 Iterator<M> it = hm.keySet().iterator();
	 while (it.hasNext()) {
	    M key = it.next();
	    // Prints in the form "{k=[a, b]}", in the HashMap's iteration order.
	    sb.append(key + "=" + hm.get(key));
	    if (it.hasNext()) {
	       sb.append(", ");
	    }
	 }
	 sb.append("}");
         return sb.toString();
      }
}
