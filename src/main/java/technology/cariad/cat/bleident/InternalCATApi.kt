/*
 * Marks declarations of this module that are meant for use inside the SDK only, such as the
 * backend requests and the DDA payload models.
 */
package technology.cariad.cat.bleident

@MustBeDocumented
@Retention(AnnotationRetention.BINARY)
annotation class InternalCATApi
