/*
 * Holds sixteen independent obstacle-presence flags, one per numbered area, each defaulting to
 * false, so an instance built with no arguments reports every area clear.
 */
package technology.cariad.cat.remoteparkassistcoremeb.messages.ppe

/**
 * As a data class, two instances are equal only when all sixteen flags match, and copy can change
 * single areas while keeping the rest.
 */
data class ObstacleAreaPPE(val objectInArea1: Boolean = false,
                           val objectInArea2: Boolean = false,
                           val objectInArea3: Boolean = false,
                           val objectInArea4: Boolean = false,
                           val objectInArea5: Boolean = false,
                           val objectInArea6: Boolean = false,
                           val objectInArea7: Boolean = false,
                           val objectInArea8: Boolean = false,
                           val objectInArea9: Boolean = false,
                           val objectInArea10: Boolean = false,
                           val objectInArea11: Boolean = false,
                           val objectInArea12: Boolean = false,
                           val objectInArea13: Boolean = false,
                           val objectInArea14: Boolean = false,
                           val objectInArea15: Boolean = false,
                           val objectInArea16: Boolean = false)
