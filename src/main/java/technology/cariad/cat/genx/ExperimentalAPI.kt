/*
 * Marks GenX API that is still experimental (the encrypted key exchange).
 */
package technology.cariad.cat.genx

@Retention(AnnotationRetention.SOURCE)
annotation class ExperimentalAPI
