/*
 * Steps the remote-service job tests share: after the demo sign-in, the onboarding pages are answered
 * as a user would, then the Remote tab is opened.
 */
package uk.co.obtenix.mybentley.remote

import uk.co.obtenix.mybentley.DemoApp

/** Signs in to the demo, passes the onboarding pages and opens the Remote tab (its bottom icon shows no text). */
internal fun openRemoteTab(): DemoApp {
    val app = DemoApp().signIn().passOnboarding()
    app.tapDescribed("Car remote title")
    app.settle(2)
    return app
}
