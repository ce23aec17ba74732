/*
 * Holds seven static int drawable resource identifiers for this package. The fields are public,
 * static and not final, so code reads the current field value each time.
 */
package de.ixmevex.compose;

public abstract class R$drawable {
   public static int resComposeDrawable1 = 2131231032;
   public static int resComposeDrawable2 = 2131231034;
   public static int resComposeDrawable3 = 2131231035;
   public static int resComposeDrawable4 = 2131231044;
   public static int resComposeDrawable5 = 2131231187;
   public static int resComposeDrawable6 = 2131231189;
   public static int resComposeDrawable7 = 2131231191;
}
