/*
 * Errors the destinations repository returns as failures: a wrapped SQLite exception, a duplicate
 * insert, or an unsupported operation with its message text.
 */
package uk.co.obtenix.mybentley.navigation.mydestinations.data.repository

import android.database.sqlite.SQLiteException

import technology.cariad.cat.utility.error.SDKError

sealed class MyDestinationsError: SDKError {

    class DBOperationFailed(val exception: SQLiteException?): MyDestinationsError()
    data object DestinationAlreadyExists: MyDestinationsError()
    class NotSupported(val exception: String): MyDestinationsError()

}
