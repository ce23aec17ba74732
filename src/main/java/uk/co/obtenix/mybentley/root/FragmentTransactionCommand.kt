/*
 * Commands FragmentTransactionQueue can run or hold back: a transaction with a now flag,
 * back-stack pops, and an await callback.
 */
package uk.co.obtenix.mybentley.root

sealed class FragmentTransactionCommand {
    class FragmentTransaction(val transaction: androidx.fragment.app.FragmentTransaction, val now: Boolean = false) : FragmentTransactionCommand()
    class ClearBackStack(val fragmentTag: String?, val flags: Int) : FragmentTransactionCommand()
    object PopBackstack : FragmentTransactionCommand()
    class Await(val didExecute: () -> Unit) : FragmentTransactionCommand()
}
