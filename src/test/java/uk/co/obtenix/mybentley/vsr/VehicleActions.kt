/*
 * Test helper of the vehicle-action job tests: the one step DemoApp does not offer, typing into
 * the S-PIN prompt's text field, which shows no label or hint to find it by.
 */
package uk.co.obtenix.mybentley.vsr

import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.getAllSemanticsNodes
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.text.AnnotatedString
import org.junit.Assert.assertTrue
import uk.co.obtenix.mybentley.DemoApp

/** Types [value] into the first Compose text field of the topmost window that has one (the S-PIN field). */
internal fun DemoApp.typeInField(value: String, seconds: Int = 30) {
    assertTrue("no text field; on screen: ${texts()}", settleUntil(seconds) {
        views().filterIsInstance<RootForTest>().asReversed().firstNotNullOfOrNull { root ->
            root.semanticsOwner.getAllSemanticsNodes(mergingEnabled = false)
                .firstOrNull { it.config.getOrNull(SemanticsActions.SetText) != null }
        }?.config?.get(SemanticsActions.SetText)?.action?.invoke(AnnotatedString(value)) == true
    })
}
