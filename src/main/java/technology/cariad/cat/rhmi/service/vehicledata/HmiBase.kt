/*
 * Enumerates the known HMI bases as singleton objects, with Unknown carrying any other identifier
 * as raw text. Each case has two strings: name is the short key that Vehicle joins into hmiKey,
 * and toString() gives a readable label. The two match for most MIB2 cases but differ elsewhere;
 * for example, MIB3_BASIC has the name "MIB3B", and MIB2Pag has the name "MIB2PAG" but prints
 * "MIB2Pag". Because the class is sealed, a when over HmiBase can be checked for exhaustiveness.
 */
package technology.cariad.cat.rhmi.service.vehicledata

sealed class HmiBase {
    abstract val name: String

    object MIB1 : HmiBase() {
        override val name: String
            get() = "MIB1"

        override fun toString(): String {
            return "MIB1"
        }
    }

    object MIB2BY : HmiBase() {
        override val name: String
            get() = "MIB2BY"

        override fun toString(): String {
            return "MIB2BY"
        }
    }


    object MIB2BY2 : HmiBase() {
        override val name: String
            get() = "MIB2BY2"

        override fun toString(): String {
            return "MIB2BY2"
        }
    }
    object MIB2Evo : HmiBase() {
        override val name: String
            get() = "MIB2Evo"


        override fun toString(): String {
            return "MIB2Evo"
        }
    }
    object MIB2Quattro : HmiBase() {
        override val name: String
            get() = "MIB2Quattro"

        override fun toString(): String {
            return "MIB2Quattro"
        }
    }



    object MIB2Pag : HmiBase() {
        override val name: String
            get() = "MIB2PAG"


    override fun toString(): String {
            return "MIB2Pag"
        }
    }


    object MIB2Pag2 : HmiBase() {
        override val name: String
            get() = "MIB2PAG2"


        override fun toString(): String {
            return "MIB2Pag2"
        }

    }

    object MIB2PAdi : HmiBase() {
        override val name: String
            get() = "MIB2PAdi"

        override fun toString(): String {
            return "MIB2PAdi"
        }
    }


    /**
     * The name uses a lower-case "r" ("MIB2PRevo") while toString() prints "MIB2PREvo", so the two
     * strings are not interchangeable.
     */
    object MIB2PREvo : HmiBase() {
        override val name: String
            get() = "MIB2PRevo"


        override fun toString(): String {
            return "MIB2PREvo"
        }
    }
    object MIB3_BASIC : HmiBase() {
        override val name: String
            get() = "MIB3B"

        override fun toString(): String {
            return "MIB3_BASIC"
        }
    }

    object MIB3_HIGH : HmiBase() {
        override val name: String
            get() = "MIB3H"
        override fun toString(): String {
            return "MIB3_HIGH"
        }
    }

    object MIB3_PREMIUM : HmiBase() {
        override val name: String
            get() = "MIB3P"

        override fun toString(): String {
            return "MIB3_PREMIUM"
        }
    }

    /**
     * A plain class, not an object or data class, so equality is by identity: two Unknown("X")
     * instances are not equal, which also makes Vehicles holding them unequal.
     */
    class Unknown(val value: String) : HmiBase() {
        override val name: String
            get() = value

        override fun toString(): String {
            return "Unknown(value='$name')"
        }
    }
}
