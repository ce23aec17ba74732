/*
 * Holds one public static int per named font style, with values rising in the alphabetical order
 * of the names and gaps between some of them. The fields are not final, so any runtime assignment
 * changes what every later reader sees.
 */
package technology.cariad.cat.remoteparkassist.bentleyplugin;

public abstract class R$font
{

    public static int brand_headline_bold = 2131296257;
    public static int brand_headline_bold_oblique = 2131296258;
    public static int brand_headline_light = 2131296260;
    public static int brand_headline_light_oblique = 2131296261;
    public static int brand_headline_medium = 2131296262;
    public static int brand_sans_bold = 2131296266;
    public static int brand_sans_bold_oblique = 2131296267;
    public static int brand_sans_medium = 2131296268;
    public static int brand_sans_medium_oblique = 2131296269;
    public static int brand_serif_medium = 2131296270;
    public static int brand_serif_medium_oblique = 2131296271;
    public static int brand_serif_semibold = 2131296272;
    public static int brand_serif_semibold_oblique = 2131296273;
}
