/*
 * Holds a fixed table that links each Bentley model to a main unit type, a list of short VIN
 * strings and the model years it covers. Each model appears exactly once. The main unit type
 * splits the table: MIB2New models cover 2021 to 2024, and MIB3 facelift models cover 2025 to
 * 2027. All three Bentayga entries use MIB3 and span 2021 to 2027.
 */
package uk.co.obtenix.mybentley.vehicle

import uk.co.obtenix.mybentley.config.BentleyModel

object MainUnitSupport {
    /**
     * The strings 4V14D9, 4V14F9 and 4V14G9 appear under both Bentayga and BentaygaFacelift, so a
     * VIN string alone does not identify one entry. A search that stops at the first match would
     * return Bentayga, because it comes first. Model years are stored as strings, so any
     * comparison of them is textual, not numeric.
     */
    val vehicleDetails = listOf(
        VehicleDetails(
            unitType = MainUnitType.MIB3,
            model = BentleyModel.Bentayga,
            modelCodes = listOf(
                "4V14A9", "4V14B9", "4V14C9", "4V14D9", "4V14F9", "4V14G9"
            ),
            modelYears = listOf("2021", "2022", "2023", "2024", "2025", "2026", "2027")
        ),
        VehicleDetails(
            unitType = MainUnitType.MIB3,
            model = BentleyModel.BentaygaFacelift,
            modelCodes = listOf(
                "4V14D9", "4V14F9", "4V14G9", "4V14H9", "4V14A10", "4V15D9", "4V15F9"
            ),
            modelYears = listOf("2021", "2022", "2023", "2024", "2025", "2026", "2027")
        ),
        VehicleDetails(
            unitType = MainUnitType.MIB3,
            model = BentleyModel.BentaygaEWB,
            modelCodes = listOf(
                "ZV14D9", "ZV14B9"
            ),
            modelYears = listOf("2021", "2022", "2023", "2024", "2025", "2026", "2027")
        ),
        VehicleDetails(
            unitType = MainUnitType.MIB2New,
            model = BentleyModel.FlyingSpur,
            modelCodes = listOf(
                "ZG21BB", "ZG22CB", "ZG21EB", "ZG23DB", "ZG23GB", "ZG24CB", "ZG25GB", "ZG26BB"
            ),
            modelYears = listOf("2021", "2022", "2023", "2024")
        ),
        VehicleDetails(
            unitType = MainUnitType.MIB3,
            model = BentleyModel.FlyingSpurFacelift,
            modelCodes = listOf(
                "Z321AB", "Z322AB", "Z323AB", "Z324AB", "Z321BB", "Z322BB", "Z323BB", "Z324BB"
            ),
            modelYears = listOf("2025", "2026", "2027")
        ),
        VehicleDetails(
            unitType = MainUnitType.MIB2New,
            model = BentleyModel.ContinentalGT,
            modelCodes = listOf(
                "3S31AB", "3S31BB", "3S32CB", "3S31EB", "3S34CB"
            ),
            modelYears = listOf("2021", "2022", "2023", "2024")
        ),
        VehicleDetails(
            unitType = MainUnitType.MIB3,
            model = BentleyModel.ContinentalGTFacelift,
            modelCodes = listOf(
                "Z231AB", "Z232AB", "Z233AB", "Z234AB", "Z231BB", "Z232BB", "Z233BB", "Z234BB"
            ),
            modelYears = listOf("2025", "2026", "2027")
        ),
        VehicleDetails(
            unitType = MainUnitType.MIB2New,
            model = BentleyModel.GTConvertible,
            modelCodes = listOf(
                "3S41BB", "3S42CB", "3S41EB", "3S44CB"
            ),
            modelYears = listOf("2021", "2022", "2023", "2024")
        ),
        VehicleDetails(
            unitType = MainUnitType.MIB3,
            model = BentleyModel.GTConvertibleFacelift,
            modelCodes = listOf(
                "Z241AB", "Z242AB", "Z243AB", "Z244AB", "Z241BB", "Z242BB", "Z243BB", "Z244BB"
            ),
            modelYears = listOf("2025", "2026", "2027")
        )
    )
}
