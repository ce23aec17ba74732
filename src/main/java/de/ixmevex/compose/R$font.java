/*
 * Holds five static int font resource identifiers. The values are the same, field for field, as
 * those in the bentleyui font table.
 */
package de.ixmevex.compose;

public abstract class R$font {
   public static int resComposeFont1 = 2131296256;
   public static int resComposeFont2 = 2131296263;
   public static int resComposeFont3 = 2131296264;
   public static int resComposeFont4 = 2131296265;
   public static int resComposeFont5 = 2131296274;
}
