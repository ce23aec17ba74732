/*
 * Holds a permission name with a success callback and an optional error callback.
 */
package uk.co.obtenix.mybentley.util.kotlin

class PermissionObserver(
    val permission: String,
    val successHandler: () -> Unit,
    val errorHandler: (() -> Unit)?,
)
