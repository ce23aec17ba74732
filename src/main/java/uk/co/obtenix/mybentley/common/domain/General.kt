package uk.co.obtenix.mybentley.common.domain

/**
 * Profile target that can continue into a general profile sub-target.
 */
class General(val next: GeneralProfileTarget?) : ProfileTarget()
