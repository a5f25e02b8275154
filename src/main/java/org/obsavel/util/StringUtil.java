package org.obsavel.util;

/** static stringfunction to replace/split/...
  */
public class StringUtil {

      static char ARR_DEL = '|';

    /** replace every accurence of a substring inside a string by an other
      */
      public static String replace(String str, String source, String replace) {
         if (str != null) {
            // The source must not be empty: indexOf would find it at the same start forever.
            int len = source.length();
            StringBuffer sb = new StringBuffer();
            int found = -1;
            int start = 0;
   
            while ((found = str.indexOf(source, start)) != -1) {
               sb.append(str.substring(start, found));
               sb.append(replace);
               start = found + len;
            }
            sb.append(str.substring(start));
            return sb.toString();
         }
         else {
            // A null input yields an empty string, not null.
            return "";
         }
      }

    /** connect an string array to one string, delimiter by '|'
      */
      public static String join(String[] sa) {
         return StringUtil.join(sa,ARR_DEL);
      }

    /** connect an string array to one string, delimiter by the given char
      */
      public static String join(String[] sa, char del) {
	 String rs = "";
	 for (int i=0; i<sa.length; i++) {
            if (i>0) {
	       rs+=del;
	    }
	    rs+=sa[i];
	 }
         return rs;
      }

    /** connect an string array to one string without delimiter
      */
      public static String joinstr(String[] sa) {
	 String rs = "";
	 for (int i=0; i<sa.length; i++) {
	    rs+=sa[i];
	 }
         return rs;
      }

    /** split a list into an string array, the delimiter is '|'
      */
      public static String[] split(String str) {
         return StringUtil.split(str,ARR_DEL,false);
      }

    /** split a list into an string array by the given delimiter
      */
      public static String[] split(String str, char del) {
         return StringUtil.split(str,del,false);
      }

    /** split a list into an string array by the given delimiter, optionally trimming each part
      */
      public static String[] split(String str, char del, boolean trim) {
         int anz = 0;
         int idx = 0;
	 char c;

	 String[] sa = new String[0];

	 // An empty input gives an empty array, while "a|" gives two parts with the last one empty.
	 if (str.length()>0) {

            for (int i=0; i<str.length(); i++) {
               if (str.charAt(i)==del) {
	          anz++;
	       }
	    }

	    // The count of delimiters plus one fixes the array size, so consecutive delimiters produce
	    // empty parts.
	    sa = new String[anz+1];
	    sa[idx]="";
     
            for (int i=0; i<str.length(); i++) {
	       c = str.charAt(i);
               if (c != del) {
	          String s = sa[idx];
	          sa[idx] = s+c;
	       }
	       else {
	          if (trim) {
	             sa[idx] = sa[idx].trim();
	          }
		  idx++;
		  sa[idx] = "";
	       }
	    }
	    if (trim) {
	       sa[idx] = sa[idx].trim();
	    }
	 }
	 return sa;
      }

    /** right aligned up to <count> <cars>
      */
      public static String lpad(String str, int len, char c) {
         // Shorter strings are padded on the left; longer ones are cut from the right end, keeping
         // the first len characters.
         if (str.length()<len) {
            String l = "";
            for (int i=0; i<len-str.length();i++) {
               l+=c;
            }
            str = l+str;
            return str;
         }
         str = str.substring(0,len);
         return str;
      }

    /** left aligned up to <count> <cars>
      */
      public static String rpad(String str, int len, char c) {
         // Pads on the right; like lpad it keeps the first len characters of a longer string.
         if (str.length()<len) {
            String l = "";
            for (int i=0; i<len-str.length();i++) {
               l+=c;
            }
            str = str+l;
            return str;
         }
         str = str.substring(0,len);
         return str;
      }

    /** left the most <count> <cars> of <string>
      */
      public static String left(String str,int len) {
         if (str.length()>len) {
            return str.substring(0,len);
         }
         return str;
      }

    /** right the most <count> <cars> of <string>
      */
      public static String right(String str,int len) {
         if (str.length()>len) {
            return str.substring(str.length()-len);
         }
         return str;
      }

    /** revert an string, delimitered by a specified char
      */
      public static String reverse(String str,char del) {
         String rs = null;
         if (str != null) {
            rs = "";
            // Reverses the order of parts, not the characters: "a|b|c" gives "c|b|a"; an empty
            // string gives "".
            String arr[] = split(str,del);
            for (int i=arr.length-1; i>=0; i--) {
               if (i<arr.length-1) {
                  rs += del;
               }
	       rs += arr[i];
            }
            return rs;
         }
         return rs;
      }

    /** revert an string
      */
      public static String reverse(String str) {
         String rs = null;
         if (str != null) {
            rs = "";
            for (int i=str.length()-1; i>=0; i--) {
	       rs += str.charAt(i);
            }
            return rs;
         }
         return rs;
      }

    /** remove all a select char from the string
      */
      public static String remove(String str,char remove) {
         String rs = null;
         if (str != null) {
            rs = "";
            for (int i=0; i<str.length(); i++) {
               if (str.charAt(i) != remove) {
                  rs += str.charAt(i);
               }
            }
            return rs;
         }
         return rs;
      }

    /** trim one occurrence of the select char from the start and from the end of the string
      */
      public static String trim(String str,char trim) {
         return trim(str, ""+trim);
      }

    /** trim one occurrence of the select string from the start and from the end of the string
      */
      public static String trim(String str,String trim) {
         if (str!=null && trim!=null) {
            // Only one occurrence is removed at each end, so "xxaxx" trimmed by "x" gives "xax".
            if (str.startsWith(trim)) {
               str = str.substring(trim.length());
            }
            if (str.endsWith(trim)) {
               str = str.substring(0,str.length()-trim.length());
            }
         }
         return str;
      }
}
