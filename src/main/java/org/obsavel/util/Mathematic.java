package org.obsavel.util;

public class Mathematic {

    /** round the double value to the given count of decimals
      */
      public static double round(double value, int count) {
         // Scales by 10^count, rounds and scales back: round(2.345, 2) is 234.5 rounded to 235,
         // then 2.35. A negative count acts like zero.
         if (count>0) {
            int div = 10;
            for (int i=1; i<count; i++) {
               div = div*10;
            }
            value = Math.round(value*div);
            value = value / div;
         }
         else {
            value = Math.round(value);
         }
         return value;
      }

}
