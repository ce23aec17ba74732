/*
 * Builds a point-of-interest detail card that sits inside a bottom sheet. onCreateView inflates
 * the binding, walks up the view parents to find the enclosing BottomSheetBehavior, and binds
 * every view to view-model observables through viewLifecycleOwner. Most text and visibility
 * bindings read the same details or photo loadable and map its value through small companion
 * functions, which return null or false when data is absent. Button clicks go back into the view
 * model to save or delete the destination or favorite, or to open the place in maps, and some of
 * these actions pass through NotificationUtil.runIfNotRestricted. A scroll listener raises the
 * header's elevation as the content scrolls, and a coroutine scrolls back to the top when the
 * sheet collapses or hides.
 */
package uk.co.obtenix.mybentley.navigation.detailcard.ui.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.lifecycleScope
import de.ixmevex.bindables.addLifecycleObserverNotifying
import de.ixmevex.viewbinders.bindVisibility
import de.ixmevex.viewbinders.bind
import de.ixmevex.bindables.valueBindable
import de.ixmevex.viewbinders.bindText
import de.ixmevex.viewbinders.bindTextOrHide
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import technology.cariad.cat.logger.L
import uk.co.obtenix.mybentley.BentleyApplication
import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.common.ui.AppViewModelFragment
import uk.co.obtenix.mybentley.databinding.FragmentPoiDetailCardBinding
import uk.co.obtenix.mybentley.databinding.LayoutFragmentPoiDetailCardHeaderBinding
import uk.co.obtenix.mybentley.databinding.LayoutPoiPhotoBinding
import uk.co.obtenix.mybentley.navigation.poi.data.model.PointOfInterest
import uk.co.obtenix.mybentley.navigation.poi.ui.viewmodel.POIViewModel
import uk.co.obtenix.mybentley.navigation.poi.ui.viewmodel.markerIconRes
import uk.co.obtenix.mybentley.navigation.ui.BottomSheetBehavior
import uk.co.obtenix.mybentley.navigation.ui.BottomSheetHelper
import uk.co.obtenix.mybentley.navigation.ui.CoordinatorLayoutUtil
import uk.co.obtenix.mybentley.observables.FormattingBindable
import uk.co.obtenix.mybentley.observables.bindText
import uk.co.obtenix.mybentley.ui.linkifyHtml
import uk.co.obtenix.mybentley.ui.widget.LinkNoUnderlineTextView
import uk.co.obtenix.mybentley.util.NotificationUtil
import uk.co.obtenix.mybentley.util.loadables.isLoaded
import uk.co.obtenix.mybentley.vehicle.anyVehicleWithEnabledService

/**
 * Open and generic, so subclasses can use a POIViewModel subtype and override bindSpecificDetails.
 * Every binding in onCreateView reads viewModel, so it has to be assigned before the view is
 * created, as newInstance does.
 */
open class POIDetailCardFragment<T : POIViewModel> : AppViewModelFragment<T>() {


    var trackingName: String? = null

    /**
     * The point's details and photo as bindables, so the views follow each load of the loadables.
     */
    protected val detailsBindable by lazy { valueBindable(viewModel.pointOfInterest.detailsLoadable) { viewModel.pointOfInterest.detailsLoadable.value } }
    private val photoBindable by lazy { valueBindable(viewModel.pointOfInterest.photoLoadable) { viewModel.pointOfInterest.photoLoadable.value } }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // The root is not attached here because the fragment manager attaches the returned view to
        // the container itself.
        val binding = FragmentPoiDetailCardBinding.inflate(inflater, container, /* attachToParent = */ false)
        // Null when there is no container or when no ancestor carries a BottomSheetBehavior, and
        // the observer below then collects nothing.
        val bottomSheetBehavior = findBottomSheetBehaviorIn(container)
        // Collection runs in the view lifecycle's scope and is cancelled when the view is destroyed.
        setupBottomSheetObserver(binding, bottomSheetBehavior, viewLifecycleOwner.lifecycleScope)

        // Each bind step wires its own views, so these calls do not depend on one another's order.
        binding.bindTitleAndDistance()
        bottomSheetBehavior?.let { binding.header.imageButton.setOnClickListener(BottomSheetHelper.ExpandCollapseClickListener(it)) }
        binding.bindContent()
        binding.bindSaveButton()
        binding.bindFavoriteButton()
        binding.bindDismissButton()
        return binding.root
    }

    /**
     * Generic details come first, then the subclass-specific details, then the photo block.
     */
    private fun FragmentPoiDetailCardBinding.bindContent() {
        bindDetails()
        bindSpecificDetails(priceText)
        initPhoto(photo)
    }

    private fun FragmentPoiDetailCardBinding.bindTitleAndDistance() {
        titleText.bindText(
            viewLifecycleOwner,
            viewModel.name
        )
        subtitleText.bindText(
            viewLifecycleOwner,
            viewModel.address as FormattingBindable
        )
        // Outside compact mode the address may wrap to two lines; in compact mode the layout's own
        // maxLines stays in force.
        if (!BentleyApplication.isCompact) {
            subtitleText.maxLines = 2
        }

        footerText.bindText(
            viewLifecycleOwner,
            viewModel.distance
        )

        // No behavior is passed, so bindHeader uses its null default.
        bindHeader(header, scrollView)
    }

    /**
     * The current favorite value decides the action. Null means the place is not yet a favorite,
     * so it is saved; any value means it is deleted.
     */
    private fun toggleFavorite() {
        if (viewModel.favoritePoi.value == null) {
            viewModel.saveAsFavorite(uiPresenting)
        } else {
            viewModel.deleteFavorite(uiPresenting)
        }
    }

    /**
     * Recurses from the view up through its parents until one has a BottomSheetBehavior in its
     * CoordinatorLayout params. It returns null at the top of the hierarchy, because the root's
     * parent is not a View and the safe cast fails.
     */
    private fun findBottomSheetBehavior(view: View): BottomSheetBehavior<*>? {
        return when (val behavior = CoordinatorLayoutUtil.getBehavior(view)) {
            is BottomSheetBehavior<*> -> behavior
            else -> (view.parent as? View)?.let { findBottomSheetBehavior(it) }
        }
    }

    private fun findBottomSheetBehaviorIn(container: ViewGroup?): BottomSheetBehavior<*>? {
        return container?.let { findBottomSheetBehavior(it) }
    }

    /**
     * All six views observe the same details loadable. Each header's visibility comes from the
     * matching has* check, so a header shows only when its value is non-null and non-empty. The
     * value views receive null from their transforms whenever details or the field is missing.
     */
    private fun FragmentPoiDetailCardBinding.bindDetails() {

        descriptionLinkText.bindTextOrHide(
            viewLifecycleOwner,
            detailsBindable,
            transform = { view, details -> getCategoriesText(view as TextView, details as PointOfInterest.Details?) }
        )

        phoneText.bindTextOrHide(
            viewLifecycleOwner,
            detailsBindable,
            transform = { view, details -> getPhoneNumberText(view as TextView, details as PointOfInterest.Details?) }
        )
        openingText.bindVisibility(
            viewLifecycleOwner,
            detailsBindable,
            transform = { view, details -> hasOpeningHours(view, details as PointOfInterest.Details?) }
        )
        openingText.bindTextOrHide(
            viewLifecycleOwner,
            detailsBindable,
            transform = { view, details -> getOpeningHoursText(view as TextView, details as PointOfInterest.Details?) }
        )

        websiteText.bindVisibility(
            viewLifecycleOwner,
            detailsBindable,
            transform = { view, details -> hasWebsite(view, details as PointOfInterest.Details?) }
        )

        websiteText.bindTextOrHide(
            viewLifecycleOwner,
            detailsBindable,
            transform = { view, details -> getWebsiteText(view as TextView, details as PointOfInterest.Details?) }
        )
    }

    /**
     * The icon is read once from the loadable's current value rather than observed, and a null
     * value keeps the layout's icon. The close-button listener is attached only when a behavior is
     * supplied.
     */
    private fun bindHeader(
        headerBinding: LayoutFragmentPoiDetailCardHeaderBinding,
        nestedScrollView: NestedScrollView,
        bottomSheetBehavior: BottomSheetBehavior<*>? = null,
    ) {
        headerBinding.imageView.setImageResource(viewModel.pointOfInterest.markerIconRes())
        bottomSheetBehavior?.let {
            headerBinding.imageButton.setOnClickListener(BottomSheetHelper.ExpandCollapseClickListener(it))
        }
        nestedScrollView.setOnScrollChangeListener(
            ShadowOnScrollChangeListener(
                headerBinding.container
            )
        )
    }

    /**
     * Every binding here reads the same photo loadable. Visibility of the whole block, the image,
     * the attribution text and the attribution visibility are wired separately.
     */
    private fun initPhoto(photoBinding: LayoutPoiPhotoBinding) {
        val photoView = photoBinding.root
        val photoLoadable = viewModel.pointOfInterest.photoLoadable
        // Runs each time the loadable notifies while the view lifecycle is active. Any state other
        // than loaded hides the whole photo block.
        photoLoadable.addLifecycleObserverNotifying(viewLifecycleOwner, true) {
            photoView.visibility = if (photoLoadable.isLoaded()) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }
        // The binder ignores its photo argument and re-reads the loadable's current value. A null
        // drawable leaves the previous image in place.
        photoBinding.photo.bind(
            viewLifecycleOwner,
            photoBindable
        ) { photoView, photo ->
            bindPhotoImage(photoView, photo as PointOfInterest.Photo?)
        }

        photoBinding.caption.bind(
            viewLifecycleOwner,
            photoBindable
        ) { photoView, photo ->
            bindPhotoAttribution(photoView, photo as PointOfInterest.Photo?)
        }
        // Blank or missing attribution hides this text even while the photo itself is visible.
        photoBinding.caption.bindVisibility(
            viewLifecycleOwner,
            photoBindable,
            transform = { view, photo -> hasAttributions(view, photo as PointOfInterest.Photo?) }
        )
    }

    /**
     * Subclasses override this to put type-specific details into the given text view. By default
     * it shows the rating with a star drawable.
     */
    open fun bindSpecificDetails(textView: TextView) {
        textView.bind(
            viewLifecycleOwner,
            detailsBindable
        ) { textView, details ->
            bindRatingStars(textView, details as PointOfInterest.Details?)
        }
    }

    /**
     * Visibility follows canNavigateToVehicle. The label and the click behaviour also depend on
     * canSaveAsLastTraveled, which is computed once at view creation from the vehicle list and is
     * false when that list is null.
     */
    private fun FragmentPoiDetailCardBinding.bindSaveButton() {
        actionButton.bindVisibility(
            viewLifecycleOwner,
            viewModel.canNavigateToVehicle
        )
        val vehicles = viewModel.navigationContext.vehicleManager.vehicles
        val canSaveAsLastTraveled = vehicles?.anyVehicleWithEnabledService ?: false
        actionButton.bindText(
            viewLifecycleOwner,
            viewModel.myDestinationPoi
        ) { view, poi -> getSavedLabel(canSaveAsLastTraveled, view as TextView, poi as PointOfInterest?) }
        actionButton.setOnClickListener { onSaveMyDestinationClick(canSaveAsLastTraveled, it) }
    }

    /**
     * Shown only while vehicleNearby allows it. The icon tracks favoritePoi, and a click toggles
     * the favorite.
     */
    private fun FragmentPoiDetailCardBinding.bindFavoriteButton() {
        shareButton.bindVisibility(viewLifecycleOwner, viewModel.vehicleNearby)
        shareButton.bind(
            viewLifecycleOwner,
            viewModel.favoritePoi
        ) { button, poi -> bindFavoriteIcon(button, poi as PointOfInterest?) }
        shareButton.setOnClickListener { onFavoriteClick(it) }
    }

    private fun FragmentPoiDetailCardBinding.bindDismissButton() {
        closeButton.setOnClickListener { onDetailsClick(it) }
    }

    private fun setupBottomSheetObserver(
        binding: FragmentPoiDetailCardBinding,
        bottomSheetBehavior: BottomSheetBehavior<*>?,
        coroutineScope: CoroutineScope
    ) {
        // If the behavior or its stateChangesFlow is null, the launched coroutine completes at
        // once without collecting.
        coroutineScope.launch {
            bottomSheetBehavior?.stateChangesFlow?.collect { change ->
                // 5 = hidden, 4 = collapsed
                if (change.newState == 5 || change.newState == 4) {
                    // Scrolls back to the top so the card reopens at its title instead of
                    // mid-scroll.
                    binding.scrollView.scrollTo(0, 0)
                }
            }
        }
    }

    companion object {

        /**
         * Always creates the base class with POIViewModel as its type argument, whatever T is, and
         * assigns the given view model to it.
         */
        fun <T : POIViewModel> newInstance(viewModel: T) =
            POIDetailCardFragment<POIViewModel>().apply {
                this.viewModel = viewModel
            }

        /**
         * Upper bound, in pixels, for the header container's z while scrolling.
         */
        private const val MAX_SHADOW_ELEVATION: Int = 8

        /**
         * Joins the categories with a comma and a space, so [Cafe, Bakery] becomes "Cafe, Bakery".
         * Null details or categories give null, and an empty list gives an empty string.
         */
        private fun getCategoriesText(view: TextView, details: PointOfInterest.Details?): CharSequence? {
            return details?.categories?.joinToString(", ")
        }

        private fun getPhoneNumberText(view: TextView, details: PointOfInterest.Details?): CharSequence? {
            return details?.phoneNumber
        }

        private fun hasOpeningHours(view: View, details: PointOfInterest.Details?): Boolean {
            // Null and empty opening hours both count as absent.
            return !details?.openingHours.isNullOrEmpty()
        }

        private fun getOpeningHoursText(view: TextView, details: PointOfInterest.Details?): CharSequence? {
            return details?.openingHours
        }

        private fun hasWebsite(view: View, details: PointOfInterest.Details?): Boolean {
            return !details?.website.isNullOrEmpty()
        }

        private fun getWebsiteText(view: TextView, details: PointOfInterest.Details?): CharSequence? {
            return details?.website
        }

        /**
         * Reads the loadable directly instead of the image argument, and only replaces the image
         * when a drawable exists.
         */
        private fun POIDetailCardFragment<*>.bindPhotoImage(imageView: ImageView, image: PointOfInterest.Photo?) {
            viewModel.pointOfInterest.photoLoadable.value?.drawable?.let { imageView.setImageDrawable(it) }
        }

        private fun POIDetailCardFragment<*>.bindPhotoAttribution(textView: LinkNoUnderlineTextView, photo: PointOfInterest.Photo?) {
            // Nothing is set when the attribution is null, so the earlier text remains.
            viewModel.pointOfInterest.photoLoadable.value?.attribution?.let { textView.text = it.linkifyHtml() }
        }

        private fun hasAttributions(view: View, photo: PointOfInterest.Photo?): Boolean {
            // Uses isNullOrBlank, so an attribution made only of whitespace also hides the view.
            return !photo?.attribution.isNullOrBlank()
        }

        /**
         * Picks a star drawable by rounding half up to a whole band: below 1.5, then 1.5 to 2.5,
         * 2.5 to 3.5, 3.5 to 4.5, and 4.5 or more. For example, 3.6 fails the first three checks
         * and lands in the 3.5 to 4.5 band. When details or the rating is missing, the view is
         * hidden.
         */
        private fun POIDetailCardFragment<*>.bindRatingStars(textView: TextView, details: PointOfInterest.Details?) {
            viewModel.pointOfInterest.detailsLoadable.value?.rating?.let { rating ->
                textView.visibility = View.VISIBLE
                // Shows the raw value, so a rating of 4.0 appears as "4.0".
                textView.text = rating.toString()
                textView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                    0, 0,
                    when {
                        rating < 1.5 -> R.drawable.p0
                        rating >= 1.5 && rating < 2.5 -> R.drawable.q0
                        rating >= 2.5 && rating < 3.5 -> R.drawable.r0
                        rating >= 3.5 && rating < 4.5 -> R.drawable.s0
                        rating >= 4.5 -> R.drawable.t0
                        else -> R.drawable.t0
                    }, 0
                )
            } ?: run {
                textView.visibility = View.GONE
            }
        }

        /**
         * canSaveAsLastTraveled takes precedence over everything else. Otherwise the label depends
         * on whether myDestinationPoi currently holds a value. The poi argument is not used.
         */
        private fun POIDetailCardFragment<*>.getSavedLabel(canSaveAsLastTraveled: Boolean, view: TextView, poi: PointOfInterest?): CharSequence? {
            L.logDebug { describeSavedMyDestination() }
            return formatString(
                when {
                    canSaveAsLastTraveled -> R.string.f7
                    viewModel.myDestinationPoi.value == null -> R.string.d7
                    else -> R.string.e7
                }
            )
        }

        private fun POIDetailCardFragment<*>.describeSavedMyDestination(): String =
            "viewModel.savedMyDestination() ${viewModel.myDestinationPoi.value}"

        private fun POIDetailCardFragment<*>.onSaveMyDestinationClick(
            canSaveAsLastTraveled: Boolean,
            view: View
        ) {
            // When a vehicle has the service enabled, a click only ever saves and passes through
            // runIfNotRestricted. Otherwise it toggles between save and delete without that gate.
            if (canSaveAsLastTraveled) {
                NotificationUtil.runIfNotRestricted { saveMyDestination() }
                return
            }
            when (viewModel.myDestinationPoi.value) {
                null -> viewModel.saveAsMyDestination(uiPresenting)
                else -> viewModel.deleteMyDestination(uiPresenting)
            }
        }

        private fun POIDetailCardFragment<*>.saveMyDestination() {
            viewModel.saveAsMyDestination(uiPresenting)
        }

        private fun POIDetailCardFragment<*>.onFavoriteClick(view: View) {
            // The favorite toggle is gated the same way as saving with a capable vehicle.
            NotificationUtil.runIfNotRestricted { toggleFavoriteFromClick() }
        }

        private fun POIDetailCardFragment<*>.toggleFavoriteFromClick() {
            toggleFavorite()
        }

        /**
         * A null favorite gives the first drawable. A saved favorite gives the second, and falls
         * back to the first when the second cannot be loaded, since AppCompatResources.getDrawable
         * can return null.
         */
        private fun POIDetailCardFragment<*>.bindFavoriteIcon(button: ImageButton, poi: PointOfInterest?) {
            L.logDebug { describeSavedFavorite() }
            val drawableIdToUse = when {
                poi == null -> {
                    AppCompatResources.getDrawable(button.context, R.drawable.h)
                }

                else -> {
                    AppCompatResources.getDrawable(button.context, R.drawable.i)
                        ?: AppCompatResources.getDrawable(button.context, R.drawable.h)
                }
            }
            button.setImageDrawable(drawableIdToUse)
        }

        private fun POIDetailCardFragment<*>.describeSavedFavorite(): String =
            "viewModel.savedFavorite() ${viewModel.favoritePoi.value}"

        private fun POIDetailCardFragment<*>.onDetailsClick(view: View) {
            viewModel.openInMapsApp()
        }
    }

    /**
     * Lets the header container's z follow the vertical scroll offset up to MAX_SHADOW_ELEVATION,
     * so scrollY 0 gives 0, 5 gives 5 and 40 gives 8. Horizontal scrolling is ignored.
     */
    class ShadowOnScrollChangeListener(private val viewToShowShadow: View) : NestedScrollView.OnScrollChangeListener {

        override fun onScrollChange(
            view: NestedScrollView,
            scrollX: Int,
            scrollY: Int,
            oldScrollX: Int,
            oldScrollY: Int
        ) {
            when {
                scrollY == 0 -> viewToShowShadow.z = 0f
                scrollY < MAX_SHADOW_ELEVATION -> viewToShowShadow.z = scrollY.toFloat()
                else -> viewToShowShadow.z = MAX_SHADOW_ELEVATION.toFloat()
            }
        }
    }
}
