/*
 * The vehicle models the app tells apart, as the models configuration (assets/models.json) names
 * them by type.
 */
package uk.co.obtenix.mybentley.config

enum class BentleyModel {
    Bentayga,
    BentaygaEWB,
    BentaygaFacelift,
    ContinentalGT,
    ContinentalGTFacelift,
    GTConvertible,
    GTConvertibleFacelift,
    FlyingSpur,
    FlyingSpurFacelift,
    ;

    companion object {
        /**
         * The model whose name matches typeName with its underscores left out, ignoring case, or
         * null for a type the app does not know.
         */
        fun fromTypeName(typeName: String): BentleyModel? =
            entries.firstOrNull { it.name.equals(typeName.replace("_", ""), ignoreCase = true) }
    }
}
