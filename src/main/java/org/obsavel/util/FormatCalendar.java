/*
 * Converts between strings and Calendar objects. toDate and toString use a pattern whose tokens
 * DD, MM, YYYY or YY, HH, MI and SS mark where each field's digits sit. The other four methods
 * handle a dotted day.month.year form and a year-month-day string used for comparisons.
 */
package org.obsavel.util;

import java.util.Calendar;

/** class to read dates from strings
  */
public class FormatCalendar {

    /** build a Calendar-Object from an date-string
      */
      public static Calendar toDate(String date, String format) throws Exception {
         checkString(date, "no valid date");
         checkString(format, "no valid format");
         date = date.trim();
         format = format.trim().toUpperCase();
         // Each token is read from the same offset in the date as in the format, so both must have
         // equal length after trimming. In "DD.MM.YYYY" the day comes from offsets 0–1, the month
         // from 3–4 and the year from 6–9.
         if (date.length()!=format.length()) {
            throw new Exception("date not correspond to format");
         }

         Calendar cal = null;
         try {
            cal = Calendar.getInstance();
            // clear() drops the current time, so any field not in the format keeps the calendar's
            // cleared default.
            cal.clear();
            cal.setLenient(false);
            int p;
            String s;
            if ((p = format.indexOf("DD")) != -1) {
               s = date.substring(p,p+2);
               cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(s));
            }
            if ((p = format.indexOf("MM")) != -1) {
               s = date.substring(p,p+2);
               // Calendar months start at zero, so "01" is stored as 0.
               cal.set(Calendar.MONTH, Integer.parseInt(s)-1);
            }
            if ((p = format.indexOf("YYYY")) != -1) {
               s = date.substring(p,p+4);
               cal.set(Calendar.YEAR, Integer.parseInt(s));
            }
            else if ((p = format.indexOf("YY")) != -1) {
               s = date.substring(p,p+2);
               cal.set(Calendar.YEAR, Integer.parseInt("20"+s));
            }

            if ((p = format.indexOf("HH")) != -1) {
               s = date.substring(p,p+2);
               cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(s));
            }
            if ((p = format.indexOf("MI")) != -1) {
               s = date.substring(p,p+2);
               cal.set(Calendar.MINUTE, Integer.parseInt(s));
            }
            if ((p = format.indexOf("SS")) != -1) {
               s = date.substring(p,p+2);
               cal.set(Calendar.SECOND, Integer.parseInt(s));
            }
            // The fields are checked here, so a day 32 or a month 13 is an error; the calendar is
            // lenient again afterwards.
            cal.getTime();
            cal.setLenient(true);
         }
         catch (Exception ex) {
            // Any failure, including NumberFormatException for non-digits, is rethrown as a plain
            // Exception whose message carries the start of the cause's text.
            throw new Exception("wrong date or format, "+(""+ex).substring(0,20));
         }
         return cal;
      }

    /** convert an Calendar-Object to a string
      */
      public static String toString(Calendar cal, String format) throws Exception {
         if (cal==null) {
            throw new Exception("no valid Calendar");
         }
         checkString(format, "no valid format");
         format = format.trim().toUpperCase();
         String s, rs = format;

         if (format.indexOf("DD") != -1) {
            // Prefixing "0" and keeping the last two characters pads to two digits: day 7 gives
            // "07", and day 12 gives "012" and then "12".
            s = "0"+cal.get(Calendar.DAY_OF_MONTH);
            s = s.substring(s.length()-2);
            rs = StringUtil.replace(rs,"DD",s);
         }
         if (format.indexOf("MM") != -1) {
            s = "0"+(cal.get(Calendar.MONTH)+1);
            s = s.substring(s.length()-2);
            rs = StringUtil.replace(rs,"MM",s);
         }
         if (format.indexOf("YYYY") != -1) {
            s = "000"+cal.get(Calendar.YEAR);
            s = s.substring(s.length()-4);
            rs = StringUtil.replace(rs,"YYYY",s);
         }
         // After a four-digit year has been written, rs no longer holds "YY", so this replace
         // changes nothing. With a "YY" format, only the last two year digits are kept.
         if (format.indexOf("YY") != -1) {
            s = "0"+cal.get(Calendar.YEAR);
            s = s.substring(s.length()-2);
            rs = StringUtil.replace(rs,"YY",s);
         }
         if (format.indexOf("HH") != -1) {
            s = "0"+cal.get(Calendar.HOUR_OF_DAY);
            s = s.substring(s.length()-2);
            rs = StringUtil.replace(rs,"HH",s);
         }
         if (format.indexOf("MI") != -1) {
            s = "0"+cal.get(Calendar.MINUTE);
            s = s.substring(s.length()-2);
            rs = StringUtil.replace(rs,"MI",s);
         }
         if (format.indexOf("SS") != -1) {
            s = "0"+cal.get(Calendar.SECOND);
            s = s.substring(s.length()-2);
            rs = StringUtil.replace(rs,"SS",s);
         }
         return rs;
      }

      public static Calendar DateStr10ToDate(String s) {
         // Starts from the current time, and the calendar stays lenient, so an out-of-range day or
         // month rolls over instead of failing.
         Calendar date = Calendar.getInstance();
         // The split pattern is "[.]" because a bare "." is a regex that matches any character.
         // Fewer than three parts makes the index access throw.
         String[] da_arr = s.split("[.]");
         if (da_arr[2].length()==2) {
            da_arr[2] = "20"+da_arr[2];
	 }
         date.set(Calendar.DATE, Integer.parseInt(da_arr[0]));
         date.set(Calendar.MONTH, Integer.parseInt(da_arr[1])-1);
         date.set(Calendar.YEAR, Integer.parseInt(da_arr[2]));
         // The time of day is set to midnight.
         date.set(Calendar.HOUR_OF_DAY, 0);
         date.set(Calendar.MINUTE, 0);
         date.set(Calendar.SECOND, 0);
         date.set(Calendar.MILLISECOND, 0);
         return date;
      }

      public static String DateToDateStr10(Calendar date) {
         String d = "0"+date.get(Calendar.DATE);
	 d = d.substring(d.length()-2);
         String m = "0"+(date.get(Calendar.MONTH)+1);
	 m = m.substring(m.length()-2);
         return d+"."+m+"."+date.get(Calendar.YEAR);
      }

      public static String DateStr10ToDateCmpStr(String date) {
         String[] da_arr = date.split("[.]");
         // Parts are joined as year, month, day exactly as given, so the result sorts in date
         // order only if day and month already have two digits, as DateToDateCmpStr produces.
         return da_arr[2]+da_arr[1]+da_arr[0];
      }

      public static String DateToDateCmpStr(Calendar date) {
         String d = "0"+date.get(Calendar.DATE);
	 d = d.substring(d.length()-2);
         String m = "0"+(date.get(Calendar.MONTH)+1);
	 m = m.substring(m.length()-2);
         return ""+date.get(Calendar.YEAR)+m+d;
      }

    /** check that the input string is neither null nor blank
      */
      protected static void checkString(final String str, final String exc_txt) throws Exception {
         if (str==null || str.trim().length()==0) {
	    throw new Exception(exc_txt);
	 }
      }

}
