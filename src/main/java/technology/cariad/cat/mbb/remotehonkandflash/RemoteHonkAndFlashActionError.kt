/*
 * Models honk-and-flash status reasons as a serializable wrapper around an integer code, with
 * shared instances for codes 1 to 15 and 94 to 99. The Int extension maps a code read from a
 * status response to its shared instance, or wraps any other code in a new instance, so every
 * integer gives a value. As a data class it compares by value, so a shared constant and a newly
 * built instance with the same code are equal.
 */
package technology.cariad.cat.mbb.remotehonkandflash

import java.io.Serializable

/**
 * Any Int is allowed, including codes outside the named set, which lets unknown codes from a
 * response survive parsing. Serializable allows instances to go through Java serialization.
 */
data class RemoteHonkAndFlashActionError(val value: Int) : Serializable {
    /**
     * The named constants are created once, when the companion is first used, and they are the
     * instances the mapping below returns for known codes.
     */
    companion object {
        val ERROR_CODE_1 = RemoteHonkAndFlashActionError(1)

        val ERROR_CODE_2 = RemoteHonkAndFlashActionError(2)

        val ERROR_CODE_3 = RemoteHonkAndFlashActionError(3)

        val ERROR_CODE_4 = RemoteHonkAndFlashActionError(4)

        val ERROR_CODE_5 = RemoteHonkAndFlashActionError(5)

        val ERROR_CODE_6 = RemoteHonkAndFlashActionError(6)

        val ERROR_CODE_7 = RemoteHonkAndFlashActionError(7)

        val ERROR_CODE_8 = RemoteHonkAndFlashActionError(8)

        val ERROR_CODE_9 = RemoteHonkAndFlashActionError(9)

        val ERROR_CODE_10 = RemoteHonkAndFlashActionError(10)

        val ERROR_CODE_11 = RemoteHonkAndFlashActionError(11)

        val ERROR_CODE_12 = RemoteHonkAndFlashActionError(12)

        val ERROR_CODE_13 = RemoteHonkAndFlashActionError(13)

        val ERROR_CODE_14 = RemoteHonkAndFlashActionError(14)

        val ERROR_CODE_15 = RemoteHonkAndFlashActionError(15)

        /**
         * The codes jump from 15 to 94, so 16 through 93 have no constant and map to new
         * instances.
         */
        val ERROR_CODE_94 = RemoteHonkAndFlashActionError(94)

        val ERROR_CODE_95 = RemoteHonkAndFlashActionError(95)

        val ERROR_CODE_96 = RemoteHonkAndFlashActionError(96)

        val ERROR_CODE_97 = RemoteHonkAndFlashActionError(97)

        val ERROR_CODE_98 = RemoteHonkAndFlashActionError(98)

        val ERROR_CODE_99 = RemoteHonkAndFlashActionError(99)
    }
}

/**
 * For example, 7 returns ERROR_CODE_7 itself and 42 returns a new
 * RemoteHonkAndFlashActionError(42). 0 and negative codes also fall through to the else branch.
 */
internal fun Int.remoteHonkAndFlashActionError(): RemoteHonkAndFlashActionError {
    // Each branch compares against a constant's value in order, and the final else catches every
    // unlisted code, so every Int maps to some error value.
    return when (this) {
        RemoteHonkAndFlashActionError.ERROR_CODE_1.value -> RemoteHonkAndFlashActionError.ERROR_CODE_1
        RemoteHonkAndFlashActionError.ERROR_CODE_2.value -> RemoteHonkAndFlashActionError.ERROR_CODE_2
        RemoteHonkAndFlashActionError.ERROR_CODE_3.value -> RemoteHonkAndFlashActionError.ERROR_CODE_3
        RemoteHonkAndFlashActionError.ERROR_CODE_4.value -> RemoteHonkAndFlashActionError.ERROR_CODE_4
        RemoteHonkAndFlashActionError.ERROR_CODE_5.value -> RemoteHonkAndFlashActionError.ERROR_CODE_5
        RemoteHonkAndFlashActionError.ERROR_CODE_6.value -> RemoteHonkAndFlashActionError.ERROR_CODE_6
        RemoteHonkAndFlashActionError.ERROR_CODE_7.value -> RemoteHonkAndFlashActionError.ERROR_CODE_7
        RemoteHonkAndFlashActionError.ERROR_CODE_8.value -> RemoteHonkAndFlashActionError.ERROR_CODE_8
        RemoteHonkAndFlashActionError.ERROR_CODE_9.value -> RemoteHonkAndFlashActionError.ERROR_CODE_9
        RemoteHonkAndFlashActionError.ERROR_CODE_10.value -> RemoteHonkAndFlashActionError.ERROR_CODE_10
        RemoteHonkAndFlashActionError.ERROR_CODE_11.value -> RemoteHonkAndFlashActionError.ERROR_CODE_11
        RemoteHonkAndFlashActionError.ERROR_CODE_12.value -> RemoteHonkAndFlashActionError.ERROR_CODE_12
        RemoteHonkAndFlashActionError.ERROR_CODE_13.value -> RemoteHonkAndFlashActionError.ERROR_CODE_13
        RemoteHonkAndFlashActionError.ERROR_CODE_14.value -> RemoteHonkAndFlashActionError.ERROR_CODE_14
        RemoteHonkAndFlashActionError.ERROR_CODE_15.value -> RemoteHonkAndFlashActionError.ERROR_CODE_15
        RemoteHonkAndFlashActionError.ERROR_CODE_94.value -> RemoteHonkAndFlashActionError.ERROR_CODE_94
        RemoteHonkAndFlashActionError.ERROR_CODE_95.value -> RemoteHonkAndFlashActionError.ERROR_CODE_95
        RemoteHonkAndFlashActionError.ERROR_CODE_96.value -> RemoteHonkAndFlashActionError.ERROR_CODE_96
        RemoteHonkAndFlashActionError.ERROR_CODE_97.value -> RemoteHonkAndFlashActionError.ERROR_CODE_97
        RemoteHonkAndFlashActionError.ERROR_CODE_98.value -> RemoteHonkAndFlashActionError.ERROR_CODE_98
        RemoteHonkAndFlashActionError.ERROR_CODE_99.value -> RemoteHonkAndFlashActionError.ERROR_CODE_99
        else -> RemoteHonkAndFlashActionError(this)
    }
}
