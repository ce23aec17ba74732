/*
 * Keeps composable lambdas as shared singletons. renderParkingInformation shows
 * RPAInformationScreen with false. The other three each wrap one show function, for a header, a
 * body and a lazy list item.
 */
package uk.co.obtenix.mybentley.rpa.ui.fragment

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

object ComposableSingletonsRPAParkingInformationFragmentKt {

    /**
     * RPA Parking information content for ToolbarContent.
     * */
    val renderParkingInformation: @Composable () -> Unit = {
        RPAInformationScreen(false)
    }

    val renderHeader: @Composable () -> Unit = {
        RPAParkingOutInformation()
    }

    val renderBody: @Composable () -> Unit = {
        RPAParkingInInformation()
    }

    /**
     * The LazyItemScope receiver means this lambda can only run as the content of a lazy list
     * item.
     */
    val renderItem: @Composable LazyItemScope.() -> Unit = {
        RPAIntroductionHeaderItem()
    }
}
