/*
 * Groups Compose text styles into five nested sets (display, headline, title, body, label), each
 * holding numbered styles in a Type1 and a Type2 series. Every field is required, so a complete
 * instance must be built before the theme can supply it. Because the groups are data classes, they
 * get value equality and copy, so a variant can be made by replacing one style.
 */
package technology.cariad.cat.remoteparkassist.bentleyplugin.theme

import androidx.compose.ui.text.TextStyle

data class RpaTypography(
    val display: Display,
    val headline: Headline,
    val title: Title,
    val body: Body,
    val label: Label
) {
    /**
     * Display is the widest group, with six numbered styles per series; headline, title and body
     * each have three.
     */
    data class Display(
        val display1Type1: TextStyle,
        val display2Type1: TextStyle,
        val display3Type1: TextStyle,
        val display4Type1: TextStyle,
        val display5Type1: TextStyle,
        val display6Type1: TextStyle,

        val display1Type2: TextStyle,
        val display2Type2: TextStyle,
        val display3Type2: TextStyle,
        val display4Type2: TextStyle,
        val display5Type2: TextStyle,
        val display6Type2: TextStyle,
    )

    data class Headline(
        val headline1Type1: TextStyle,
        val headline2Type1: TextStyle,
        val headline3Type1: TextStyle,

        val headline1Type2: TextStyle,
        val headline2Type2: TextStyle,
        val headline3Type2: TextStyle,
    )

    data class Title(
        val title1Type1: TextStyle,
        val title2Type1: TextStyle,
        val title3Type1: TextStyle,

        val title1Type2: TextStyle,
        val title2Type2: TextStyle,
        val title3Type2: TextStyle,
    )

    data class Body(
        val body1Type1: TextStyle,
        val body2Type1: TextStyle,
        val body3Type1: TextStyle,

        val body1Type2: TextStyle,
        val body2Type2: TextStyle,
        val body3Type2: TextStyle,
    )

    /**
     * Label alone adds one Type3 style beyond its four styles per series.
     */
    data class Label(
        val label1Type1: TextStyle,
        val label2Type1: TextStyle,
        val label3Type1: TextStyle,
        val label4Type1: TextStyle,

        val label1Type2: TextStyle,
        val label2Type2: TextStyle,
        val label3Type2: TextStyle,
        val label4Type2: TextStyle,

        val label1Type3: TextStyle,
    )
}
