/*
 * Hosts a single fragment chosen by the launching intent. The fragment is either built by a stored
 * factory lambda or created by reflection from a class and stored argument objects, both fetched
 * from ShareHelper by uuid. onCreate builds the UIPresenter and wires the banner, notifications
 * and back-stack handling. It then starts collecting login state and pushes the initial fragment,
 * closing the activity if none could be made. Progress display goes to the presenter only between
 * onStart and onStop.
 */
package uk.co.obtenix.mybentley

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.os.Bundle
import androidx.activity.enableEdgeToEdge
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.launch
import technology.cariad.cat.logger.L
import uk.co.obtenix.mybentley.common.progress.ProgressManager
import uk.co.obtenix.mybentley.common.ui.AppViewModelFragment
import uk.co.obtenix.mybentley.databinding.ActivitySecondaryBinding
import uk.co.obtenix.mybentley.fragment.UIPresentingDelegate
import uk.co.obtenix.mybentley.login.LoginManager
import uk.co.obtenix.mybentley.login.ui.LoginState
import uk.co.obtenix.mybentley.push.NotificationPresenter
import uk.co.obtenix.mybentley.push.registerForegroundPresenting
import uk.co.obtenix.mybentley.root.UIPresenter
import uk.co.obtenix.mybentley.util.kotlin.getStringWithArgs

/** Used to display any fragment and appropriate arguments through an intent */
abstract class SecondaryActivity : AppActivity(), UIPresentingDelegate {

    /**
     * Assigned in onCreate before anything else uses it; onStart and onStop rely on it already
     * being set.
     */
    override lateinit var uiPresenting: UIPresenter

    /** Create the specified fragment from its passed argument uuids using reflection */
    open fun createInitialFragment(): AppViewModelFragment<*>? {
        // The lambda extra takes precedence; the class-and-arguments path is used only when it is
        // absent.
        return if (intent.hasExtra("EXTRA_FRAGMENT_INIT_LAMBDA")) {
            val lambdaUuid = intent.getStringExtra("EXTRA_FRAGMENT_INIT_LAMBDA") ?: return null
            val lambda = ShareHelper.takeViewModel(lambdaUuid) as? (() -> AppViewModelFragment<*>?)
            // A missing, wrongly typed or null-returning lambda finishes the activity here and
            // yields null, so onCreate then also calls finishAfterTransition.
            lambda?.invoke() ?: run {
                finish()
                null
            }
        } else {
            val fragmentName = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                intent.getSerializableExtra("EXTRA_FRAGMENT_NAME", Class::class.java)
            } else {
                @Suppress("DEPRECATION")
                intent.getSerializableExtra("EXTRA_FRAGMENT_NAME") as? Class<*>
            }
            val argumentUuids = intent.getStringArrayExtra("EXTRA_FRAGMENT_ARGS")

            // Without an argument array the let is skipped and the method returns null.
            argumentUuids?.let {
                val arguments = it.mapNotNull { argumentUuid ->
                    ShareHelper.takeViewModel(argumentUuid)
                }.toTypedArray()
                // mapNotNull drops uuids with no stored object, so fewer results than uuids means
                // at least one was missing, e.g. 3 uuids but only 2 objects found.
                if (arguments.count() != argumentUuids.count()) {
                    L.logWarn { "onCreate: Cannot create fragment, no object was found for at least one uuid. uuids = [$argumentUuids]  args = [${arguments}]" }
                    return null
                }
                // create an instance of the current fragment specified, will potentially
                // throw exceptions if the fragment doesn't allow for the required values,
                val fragmentClass = fragmentName
                // getMethod matches parameter types exactly, so newInstance must declare the
                // arguments' exact runtime classes, not their supertypes or interfaces.
                val argumentsOfTypes = Array(arguments.size) { i -> arguments[i].javaClass }
                fragmentClass?.getMethod("newInstance", *argumentsOfTypes)?.let { method ->
                    val args = arguments
                    // A null receiver means newInstance must be a static method of the class.
                    method.invoke(null, *args)
                } as AppViewModelFragment<*>
            }
        }
    }

    public override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = ActivitySecondaryBinding.inflate(layoutInflater)
        setTheme(R.style.d)
        setContentView(binding.root)

        enableEdgeToEdge()

        window.setBackgroundDrawable(ColorDrawable(Color.WHITE))

        // present fragments inside the root view of the inflated binding
        uiPresenting = UIPresenter(
            this,
            binding.root,
            supportFragmentManager,
            R.id.u1,
            R.id.A5,
            binding.banner
        )
        binding.banner.setup(this, uiPresenting)

        NotificationPresenter.registerForegroundPresenting(this, uiPresenting)

        // listen out for calls to pressBack, finish once no fragment is left
        uiPresenting.setBackStackHandler { fragmentCount ->
            if (fragmentCount > 0) {
                false
            } else {
                finish()
                true
            }
        }

        // handle log out
        lifecycleScope.launch {
            // Collection runs in lifecycleScope, so it stops when the activity is destroyed.
            LoginManager.sharedLoginStateFlow.collect {
                handleLoginState(it)
            }
        }

        // create a new fragment and push it into the UIPresenting view
        createInitialFragment()?.let { fragment ->
            fragment.setActive(true)
            uiPresenting.addAppFragment(fragment)
        } ?: kotlin.run {
            finishAfterTransition()
        }
    }

    // route progress display to this activity's presenter while it is visible
    override fun onStart() {
        super.onStart()
        ProgressManager.attachDelegate(uiPresenting)
    }

    override fun onStop() {
        super.onStop()
        // Paired with the attach in onStart, so a stopped activity's presenter stops receiving
        // progress display.
        ProgressManager.detachDelegate(uiPresenting)
    }

    private fun handleLoginState(loginState: LoginState) {
        L.logDebug { "SecondaryActivity, loginStateFlow: ${loginState}" }
        when (loginState) {
            LoginState.UserLoggedOut -> {
                // A completed logout hides this screen.
                this.hide(false)
            }
            // While logging out, a progress text is shown instead.
            LoginState.UserLoggingOut -> this.setProgressText(getStringWithArgs(R.string.Y7))
            else -> L.logDebug { "SecondaryActivity, nothing to do here! loginStateFlow: ${loginState}" }
        }
    }

    companion object
}
