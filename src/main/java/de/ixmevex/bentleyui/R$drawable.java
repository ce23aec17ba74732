/*
 * Holds static int drawable resource identifiers, read by field name.
 */
package de.ixmevex.bentleyui;

public abstract class R$drawable {
   public static int resUiDrawable1 = 2131230981;
   public static int resUiDrawable2 = 2131230995;
   public static int resUiDrawable3 = 2131230999;
}
