/*
 * Holds five static int font resource identifiers that code refers to by field name.
 */
package de.ixmevex.bentleyui;

public abstract class R$font {
   public static int resUiFont1 = 2131296256;
   public static int resUiFont2 = 2131296263;
   public static int resUiFont3 = 2131296264;
   public static int resUiFont4 = 2131296265;
   public static int resUiFont5 = 2131296274;
}
