/*
 * Maps an integer code to its shared HeatingActionError constant when one exists, otherwise to a
 * new instance: 100 gives ERROR_100, 42 gives HeatingActionError(42).
 */
package technology.cariad.cat.mbb.remoteheating

internal fun Int.toHeatingActionError(): HeatingActionError {
	return when (this) {
		HeatingActionError.ERROR_5.rawValue -> HeatingActionError.ERROR_5
		HeatingActionError.ERROR_10.rawValue -> HeatingActionError.ERROR_10
		HeatingActionError.ERROR_13.rawValue -> HeatingActionError.ERROR_13
		HeatingActionError.ERROR_100.rawValue -> HeatingActionError.ERROR_100
		HeatingActionError.ERROR_200.rawValue -> HeatingActionError.ERROR_200
		else -> HeatingActionError(this)
	}
}
