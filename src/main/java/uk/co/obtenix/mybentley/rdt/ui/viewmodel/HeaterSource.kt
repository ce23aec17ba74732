/*
 * The heater source a user picks for climatisation and departure timers, and its mapping to and
 * from the remote-services SDK's heater source. A missing SDK value means automatic choice.
 */
package uk.co.obtenix.mybentley.rdt.ui.viewmodel

enum class HeaterSource {
    Electric,
    Auxiliary,
    Automatic;

    companion object {
        fun fromTechnology(heaterSource: technology.cariad.cat.mbb.remotepretripclimatisation.HeaterSource?): HeaterSource =
            when (heaterSource) {
                technology.cariad.cat.mbb.remotepretripclimatisation.HeaterSource.ELECTRIC -> Electric
                technology.cariad.cat.mbb.remotepretripclimatisation.HeaterSource.AUXILIARY -> Auxiliary
                technology.cariad.cat.mbb.remotepretripclimatisation.HeaterSource.AUTOMATIC, null -> Automatic
            }

        fun toTechnology(heaterSource: HeaterSource): technology.cariad.cat.mbb.remotepretripclimatisation.HeaterSource =
            when (heaterSource) {
                Electric -> technology.cariad.cat.mbb.remotepretripclimatisation.HeaterSource.ELECTRIC
                Auxiliary -> technology.cariad.cat.mbb.remotepretripclimatisation.HeaterSource.AUXILIARY
                Automatic -> technology.cariad.cat.mbb.remotepretripclimatisation.HeaterSource.AUTOMATIC
            }
    }
}
