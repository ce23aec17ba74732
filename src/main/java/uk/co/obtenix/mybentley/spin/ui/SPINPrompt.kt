/*
 * What an S-PIN flow's error handler can do with the failed entry: action shows the S-PIN dialog
 * again, so the user can retry.
 */
package uk.co.obtenix.mybentley.spin.ui

class SPINPrompt(val action: () -> Unit)
