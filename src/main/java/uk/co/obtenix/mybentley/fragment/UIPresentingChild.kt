/*
 * Marks a component that reaches all screen presentation through one supplied UIPresenting
 * instance.
 */
package uk.co.obtenix.mybentley.fragment

interface UIPresentingChild {
    /**
     * Presenter used to show various component on the screen for user interaction
     * for instance Alert dialogs, progress indicator and even full screen fragments
     */
    val uiPresenting: UIPresenting?
}
