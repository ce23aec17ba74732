/*
 * Opens this activity with a fragment class and its arguments placed in the launch intent, and
 * hands permission results with request code 1 to PermissionManager.
 */
package uk.co.obtenix.mybentley.webforms.webview.ui

import android.content.Context
import android.content.Intent
import uk.co.obtenix.mybentley.SecondaryActivity
import uk.co.obtenix.mybentley.ShareHelper
import uk.co.obtenix.mybentley.util.permissions.PermissionManager

class WebViewActivity : SecondaryActivity() {

    companion object {

        fun startFragment(context: Context, fragmentClass: Class<*>, vararg args: Any) {
            context.run {
                // Each argument goes through ShareHelper.store, and only the returned values
                // travel in the intent, in the same order as args.
                val refs = args.map { ShareHelper.store(it) }
                startActivity(Intent(context, WebViewActivity::class.java).apply {
                    putExtra("EXTRA_FRAGMENT_NAME", fragmentClass)
                    putExtra("EXTRA_FRAGMENT_ARGS", refs.toTypedArray())
                })
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only request code 1 is forwarded. Any other code ends after the superclass call.
        when (requestCode) {
            1 -> PermissionManager.onRequestPermissionsResult(permissions.asList(), grantResults)
        }
    }
}
