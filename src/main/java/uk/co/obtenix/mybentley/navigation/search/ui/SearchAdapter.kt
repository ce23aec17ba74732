/*
 * Builds and shows the search screen's list: each search category becomes a header row followed by
 * either its point-of-interest result rows or a single empty/loading row. updateList reads the
 * categories and the selected category from the SearchViewModel, flattens them into Entry objects
 * and applies the change through DiffUtil on the main thread. Each Entry's viewType picks one of
 * four view holders, and its id backs stable ids. Header and result clicks go back to the
 * SearchViewModel. Swiping a favorite, my-destination or last-destination row starts a navigator
 * call off the main thread; on failure the row is rebound and an error banner is shown.
 */
package uk.co.obtenix.mybentley.navigation.search.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.LifecycleOwner
import androidx.recyclerview.widget.DiffUtil

import de.ixmevex.bentleyui.components.BannerGroup
import de.ixmevex.viewbinders.bind
import de.ixmevex.viewbinders.bindText
import de.ixmevex.viewbinders.bindVisibility

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import technology.cariad.cat.logger.L
import technology.cariad.cat.utility.result.Failure
import technology.cariad.cat.utility.result.Result
import technology.cariad.cat.utility.result.Success

import uk.co.obtenix.mybentley.R
import uk.co.obtenix.mybentley.analytics.fullstory.FSAnalyticsHelpers
import uk.co.obtenix.mybentley.common.data.WorkerHandler
import uk.co.obtenix.mybentley.common.ui.list.BindableAdapter
import uk.co.obtenix.mybentley.common.ui.recyclerview.swipetodelete.SwipeToDeletableItemTouchHelperAdapter
import uk.co.obtenix.mybentley.databinding.ListItemPoiBinding
import uk.co.obtenix.mybentley.databinding.ListItemPoiPlaceholderBinding
import uk.co.obtenix.mybentley.databinding.ListItemSearchCategorySectionHeaderBinding
import uk.co.obtenix.mybentley.databinding.ListItemSearchDefaultBinding
import technology.cariad.cat.utility.error.SDKError
import uk.co.obtenix.mybentley.errorhandling.userfacingLocalizedDescription
import uk.co.obtenix.mybentley.fragment.EditModeViewState
import uk.co.obtenix.mybentley.fragment.UIPresenting
import uk.co.obtenix.mybentley.navigation.manager.NavFailure
import uk.co.obtenix.mybentley.navigation.manager.NavResult
import uk.co.obtenix.mybentley.navigation.poi.POIProvider
import uk.co.obtenix.mybentley.navigation.poi.data.model.FavoritePointOfInterest
import uk.co.obtenix.mybentley.navigation.poi.data.model.LastDestinationPointOfInterest
import uk.co.obtenix.mybentley.navigation.poi.data.model.MyDestinationPointOfInterest
import uk.co.obtenix.mybentley.navigation.poi.ui.viewmodel.POIViewModel
import uk.co.obtenix.mybentley.navigation.search.data.model.SearchCategory
import uk.co.obtenix.mybentley.navigation.search.provider.SearchResult
import uk.co.obtenix.mybentley.navigation.search.provider.SearchResultViewModel
import uk.co.obtenix.mybentley.navigation.search.ui.viewmodel.SearchCategoryViewModel
import uk.co.obtenix.mybentley.navigation.search.ui.viewmodel.SearchViewModel
import uk.co.obtenix.mybentley.observables.bindText
import uk.co.obtenix.mybentley.ui.banner.presentSdkError
import uk.co.obtenix.mybentley.util.kotlin.capitalize
import uk.co.obtenix.mybentley.util.kotlin.colorize
import uk.co.obtenix.mybentley.util.kotlin.formattedAddress
import uk.co.obtenix.mybentley.util.kotlin.getStringWithArgs
import uk.co.obtenix.mybentley.util.kotlin.setVisible
import uk.co.obtenix.mybentley.util.hideKeyboard

import kotlin.coroutines.CoroutineContext

/**
 * Acts as its own coroutine scope so that list rebuilds and other work can be cancelled together
 * through job.
 */
class SearchAdapter(
	val searchViewModel: SearchViewModel,
	parentLifecycleOwner: LifecycleOwner,
	private val uiPresenting: UIPresenting?
) : BindableAdapter<SearchAdapter.Entry>(), SwipeToDeletableItemTouchHelperAdapter, CoroutineScope {

	init {
		// getItemId returns Entry.id, so ids must stay the same for a row across rebuilds;
		// RecyclerView uses them to keep row identity and animations stable.
		setHasStableIds(true)
	}

	private val lifecycleOwner: LifecycleOwner = parentLifecycleOwner
	private var swipeEnabled: Boolean = false
	/**
	 * A SupervisorJob keeps one failing child coroutine from cancelling the others. Cancelling
	 * this job stops any rebuilds still pending.
	 */
	internal val job = SupervisorJob()
	/**
	 * Dispatchers.Default is only the fallback; updateList overrides it with the main dispatcher.
	 */
	private val scopeContext: CoroutineContext = job + Dispatchers.Default

	override val coroutineContext: CoroutineContext
		get() = scopeContext

	override fun isUndoEnabled(): Boolean =
		swipeEnabled
	override fun isSwipeEnabled(): Boolean =
		reorderable

	/**
	 * Matches old and new rows by Entry.isSameAs only.
	 */
	inner class UpdateDiffCallback(private val oldItems: List<Entry>, private val newItems: List<Entry>) : DiffUtil.Callback() {

		override fun getOldListSize(): Int {
			return oldItems.size
		}

		override fun getNewListSize(): Int {
			return newItems.size
		}

		override fun areItemsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
			val oldItem = oldItems[oldItemPosition]
			val newItem = newItems[newItemPosition]
			return oldItem.isSameAs(newItem)
		}

		/**
		 * Because this always reports equal contents, the diff never rebinds a matched row. Its
		 * text and visibility follow the observables bound in the view holders instead.
		 */
		override fun areContentsTheSame(oldItemPosition: Int, newItemPosition: Int): Boolean {
			// we use the areItemsTheSame() method for our specific check
			return true
		}

	}

	private val reorderable = true

	override fun onViewRecycled(holder: BindableAdapter.BindableViewHolder<Entry>) {
		super.onViewRecycled(holder)
		holder.recycle()
	}


	// SearchAdapter Specific
	sealed class Entry(val category: SearchCategoryViewModel) {
		/**
		 * Each id is built from a fixed per-kind number plus a hash. For a category whose hash is
		 * 100, the header id is 101 and the default row id is 103.
		 */
		abstract val id: Long
		abstract class Placeholder(searchCategoryViewModel: SearchCategoryViewModel) : Entry(searchCategoryViewModel) {
			abstract val placeholder: SearchResultViewModel.Placeholder
		}

		class Default(searchCategoryViewModel: SearchCategoryViewModel) : Entry(searchCategoryViewModel) {

			override val id: Long = 3.hashCode().toLong() + searchCategoryViewModel.category.hashCode().toLong()

			companion object

		}

		class Header(searchCategoryViewModel: SearchCategoryViewModel, val provider: POIProvider? = null) :
			Entry(searchCategoryViewModel) {

			override val id: Long = 1.hashCode().toLong() + searchCategoryViewModel.category.hashCode().toLong()

			companion object

		}

		class Result(
			searchCategoryViewModel: SearchCategoryViewModel,
			val poiViewModel: POIViewModel,
			val showProviderIcon: Boolean
		) : Entry(searchCategoryViewModel) {

			/**
			 * Result ids come from the point of interest's id, not its category, so the same place
			 * keeps its id if it appears again after a rebuild.
			 */
			override val id: Long = 2.hashCode().toLong() + poiViewModel.pointOfInterest.id.hashCode().toLong()

			/**
			 * Two result rows are treated as the same item only when their POI view models share a
			 * key. A result is never the same as a header or default row.
			 */
			override fun isSameAs(other: Entry): Boolean {
				if (other is Result) {
					return poiViewModel.key == other.poiViewModel.key
				}

				return false
			}

			companion object

		}

		/**
		 * These numbers must match the branches in onCreateViewHolder; any other value makes it
		 * throw.
		 */
		val viewType: Int
			get() = when (this) {
				is Entry.Header -> 1
				is Entry.Result -> 2
				is Entry.Default -> 3
				is Entry.Placeholder -> 4
			}

		/**
		 * The default identity for non-result rows is the same subclass plus the same
		 * SearchCategory. This gives at most one header and one default row per category.
		 */
		open fun isSameAs(other: Entry): Boolean {
			return javaClass == other.javaClass && category.category == other.category.category
		}

	}

	override var items: List<Entry> = listOf()

	/**
	 * The lock only covers scheduling the coroutine. The list itself is built later on the main
	 * thread, and immediately if the caller is already on it.
	 */
	@Synchronized
	fun updateList() {

		launch(Dispatchers.Main.immediate) {

			// When no category is selected, every category is included; otherwise only the
			// selected one is.
			val newItems = searchViewModel.searchCategoryViewModels
				.filter { it.category == searchViewModel.selectedCategoryBindable.value || searchViewModel.selectedCategoryBindable.value == null }
				.flatMap { searchCategoryViewModel ->
					val categorySearchResults = searchCategoryViewModel.results.value
					val entries = when {
						// A null or empty result list gives the category a single Default row,
						// which shows the loading indicator or the empty/error text.
						categorySearchResults.isNullOrEmpty() -> listOf(Entry.Default(searchCategoryViewModel))
						else -> {
							// In the collapsed view (no selected category), each category shows at
							// most two results; an expanded category shows all of them. For
							// example, categories with 5, 0 and 1 results give 3, 2 and 2 rows
							// including headers, 7 in total. Any result that is not a Poi throws.
							categorySearchResults.take(if (searchViewModel.selectedCategoryBindable.value == null) 2 else Int.MAX_VALUE)
								.map { searchResult ->
									when (searchResult) {
										is SearchResultViewModel.Poi -> Entry.Result(
											searchCategoryViewModel,
											searchResult.poiViewModel,
											searchCategoryViewModel.providerIcon == null
										)
										else -> throw NoWhenBranchMatchedException()
									}
								}
						}
					}
					// Each category contributes one header plus its entries. The header is built
					// without a provider, so its provider icon comes only from the category.
					listOf(Entry.Header(searchCategoryViewModel)) + entries
				}

			// The diff runs against the current items before they are replaced. items must hold
			// the new list before dispatchUpdatesTo, because the notify calls make RecyclerView
			// read items again.
			val diffResult = DiffUtil.calculateDiff(UpdateDiffCallback(items, newItems))
			items = newItems
			diffResult.dispatchUpdatesTo(this@SearchAdapter)
		}
	}

	/**
	 * The unchecked cast is sound only because each view type number is produced solely by its
	 * matching Entry subclass.
	 */
	override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindableViewHolder<Entry> {
		val inflater = LayoutInflater.from(parent.context)
		@Suppress("UNCHECKED_CAST")
		return when (viewType) {
			1 -> HeaderItemViewHolder(ListItemSearchCategorySectionHeaderBinding.inflate(inflater, parent, false), lifecycleOwner)
			2 -> ResultItemViewHolder(ListItemPoiBinding.inflate(inflater, parent, false), lifecycleOwner)
			3 -> DefaultItemViewHolder(ListItemSearchDefaultBinding.inflate(inflater, parent, false), lifecycleOwner)
			4 -> PlaceholderViewHolder(ListItemPoiPlaceholderBinding.inflate(inflater, parent, false))
			else -> throw IllegalArgumentException("Unknown ViewType $viewType")
		} as BindableViewHolder<Entry>

	}

	internal class DefaultItemViewHolder(val binding: ListItemSearchDefaultBinding, parentLifecycleOwner: LifecycleOwner) : BindableAdapter.BindableViewHolder<Entry.Default>(binding.root, parentLifecycleOwner) {

		override fun bindData(item: Entry.Default, editModeViewState: EditModeViewState<*>?) {
			super.bindData(item, editModeViewState)

			// The empty text is hidden while loading. Otherwise it shows when there is no result
			// yet, an empty success or a failure, and hides once there are results.
			binding.textView.bindVisibility(this, item.category.searchResult, item.category.loading) { _, searchResults, loading ->

				L.logDebug { "bindData() called with: ${item.category.category} searchResults = [$searchResults], loading = [$loading]" }

				if (loading == true) {
					return@bindVisibility false
				}

				return@bindVisibility when {
					searchResults == null -> true
					((searchResults as? Success<*, *>)?.result as? List<*>)?.isEmpty() == true -> true
					searchResults is Failure<*, *> -> true
					else -> false
				}
			}

			// Hints go on a second line only when present. A null noResultHints adds nothing.
			val emptyText = item.category.noResultText + (item.category.noResultHints?.let { "\n" + it } ?: "")
			// A Failure replaces the empty text with the error's localized description, tinted
			// with the error text colour.
			binding.textView.bindText(this, item.category.searchResult) { _, searchResults ->
				when (val searchResult = searchResults as Result<*, *>?) {
					null -> emptyText
					is Success<*, *> -> emptyText
					is Failure<*, *> ->
						(searchResult.error as SDKError).userfacingLocalizedDescription.colorize(binding.root.context.getColor(R.color.errorText))
				}
			}

			// The spinner shows only while loading and before any results exist. For example,
			// loading with a Success of 3 results shows neither the spinner nor the empty text.
			binding.progressBar.bindVisibility(this, item.category.searchResult, item.category.loading) { _, searchResults, loading ->
				when {
					loading != true -> false
					searchResults == null -> true
					((searchResults as? Success<*, *>)?.result as? List<*>)?.isEmpty() == true -> true
					else -> false
				}
			}

		}

	}

	inner class HeaderItemViewHolder(val binding: ListItemSearchCategorySectionHeaderBinding, parentLifecycleOwner: LifecycleOwner) : BindableAdapter.BindableViewHolder<Entry.Header>(binding.root, parentLifecycleOwner) {

		override fun bindData(item: Entry.Header, editModeViewState: EditModeViewState<*>?) {
			super.bindData(item, editModeViewState)

			binding.textCount.apply {
				// The visible title is capitalized, but accessibility reads the raw sectionTitle.
				text = item.category.sectionTitle?.capitalize()
				contentDescription = item.category.sectionTitle
			}

			// The providerIcon step further down sets this same view's visibility and image again,
			// so the category's providerIcon decides the final state.
			binding.textIcon.setVisible(item.provider != null)
			item.provider?.imageResource?.run {
				binding.textIcon.setImageResource(this)
			}

			binding.textHeader.setOnClickListener {
				onHeaderClicked(item, it)
			}

			// The expand/collapse link shows when a category has more than the two rows the
			// collapsed view displays, or while that category is the selected one. With exactly 2
			// results and no selection it stays hidden.
			binding.textHeader.bindVisibility(this, item.category.results, searchViewModel.selectedCategoryBindable) { _, searchResults, selectedCategory ->
				when {
					((searchResults as List<*>?)?.size
						?: 0) > 2 -> true
					selectedCategory == item.category.category -> true
					else -> false
				}
			}
			// The link reads the selected category directly and ignores the emitted value. It
			// shows the collapse text only on the selected category's header.
			binding.textHeader.bindText(this, searchViewModel.selectedCategoryBindable) { _, _ ->
				when {
					searchViewModel.selectedCategoryBindable.value == item.category.category -> getStringWithArgs(
						R.string.searchCategoryCollapse
					)
					else -> getStringWithArgs(R.string.searchCategoryExpand)
				}

			}

			binding.textIcon.setVisible(item.category.providerIcon != null)
			item.category.providerIcon?.run {
				binding.textIcon.setImageDrawable(this)
			}

		}

		/**
		 * Clicking the selected category's header clears the search; clicking any other header
		 * expands that category.
		 */
		private fun onHeaderClicked(item: Entry.Header, view: View) {

			binding.root.hideKeyboard()

			if (searchViewModel.selectedCategoryBindable.value == item.category.category) {
				searchViewModel.resetSearch()
			} else {
				searchViewModel.expandCategory(item.category)

			}

		}

	}

	/**
	 * Shows one point of interest, with its name, resolved address, icon and either a provider
	 * icon or the distance.
	 */
	inner class ResultItemViewHolder(val binding: ListItemPoiBinding, parentLifecycleOwner: LifecycleOwner) : BindableAdapter.BindableViewHolder<Entry.Result>(binding.root, parentLifecycleOwner) {

		override fun bindData(item: Entry.Result, editModeViewState: EditModeViewState<*>?) {
			super.bindData(item, editModeViewState)

			binding.textName.bindText(this@ResultItemViewHolder, item.poiViewModel.name)
			// The address text is rebuilt from resolvedAddress each time the address observable
			// changes, and stays empty while it is unresolved.
			binding.textAddress.bind(this, item.poiViewModel.address) { view, _ ->
				view.text = item.poiViewModel.address.resolvedAddress?.formattedAddress
			}

			listOf(
				binding.textName,
				binding.textAddress,
				binding.textDistance
			).apply {
				FSAnalyticsHelpers.excludeViews(this)
			}

			binding.textIcon.setImageDrawable(item.poiViewModel.primaryIcon)

			val providerImage = item.poiViewModel.pointOfInterest.provider.imageResource

			// showProviderIcon is true only when the category has no provider icon of its own, so
			// the provider logo appears either in the header or on each row, never in both. If the
			// provider has no image resource, the distance is shown instead.
			when {
				providerImage != null && item.showProviderIcon -> {
					binding.typeMarker.setImageResource(providerImage)
					binding.typeMarker.setVisible(true)
					binding.textDistance.setVisible(false)
				}
				else -> {
					// The distance is bound only in this branch; in the provider-icon branch the
					// distance view stays hidden.
					binding.textDistance.bindText(this, item.poiViewModel.distance)
					binding.typeMarker.setVisible(false)
					binding.textDistance.setVisible(true)
				}
			}

			binding.root.setOnClickListener {
				onResultClicked(item, it)

			}
		}

		private fun onResultClicked(item: Entry.Result, view: View) {

			binding.root.hideKeyboard()
			// Selection is passed on to the SearchViewModel; this adapter does not navigate on
			// click.
			searchViewModel.emitItemSelected(item.poiViewModel)

		}

	}

	/**
	 * Uses the adapter's lifecycle owner, because its constructor takes only a binding.
	 */
	internal inner class PlaceholderViewHolder(val binding: ListItemPoiPlaceholderBinding) :
		BindableAdapter.BindableViewHolder<Entry.Placeholder>(binding.root, lifecycleOwner){

		override fun bindData(item: Entry.Placeholder, editModeViewState: EditModeViewState<*>?) {
			super.bindData(item, editModeViewState)

			// Each getter below throws, so binding any Placeholder entry throws.
			val placeholder = item.placeholder.entry
			binding.textName.setText(placeholder.getPlaceholderTitle())
			binding.textAddress.setText(placeholder.getPlaceholderLocation())
			binding.textAddress.setVisible(placeholder.getPlaceholderLocation() != null)
			binding.textIcon.setImageResource(placeholder.getPlaceholderIcon())
		}

	}

	override fun getItemId(position: Int): Long {
		return items[position].id
	}

	override fun getItemViewType(position: Int) = items[position].viewType

	/**
	 * Runs on the WorkerHandler scope with the IO dispatcher, outside this adapter's job. The
	 * adapter's items are not changed here. Only a NavFailure leads to UI work: the swiped row is
	 * rebound and an SDK error banner is shown when a name and an error are both available.
	 * Success or null results do nothing.
	 */
	override fun removeItem(position: Int) {

		val swipedItem = items.getOrNull(position) as? Entry.Result

		WorkerHandler.launch(Dispatchers.IO) {

			when (val navResult = swipedItem?.let { resolveNavResultFor(it) }) {
				is NavFailure<*> -> {
					withContext(Dispatchers.Main) {
						((items.getOrNull(position) as? Entry.Result)?.let { item ->

							notifyItemChanged(position)

							getInterestNameFor(item.poiViewModel)?.let { interestName ->
								navResult.error?.run {
									uiPresenting?.presentSdkError(interestName, this, group = BannerGroup.NAVIGATION)
								}
							}
						})
					}
				}
				else -> Unit
			}

		}
	}

	override fun showUndo(swipedPosition: Int) {
		//Implement undo delete
	}

	override fun isSwipeable(swipedPosition: Int): Boolean {

		// Swiping is allowed by category alone, so header and default rows in these categories are
		// swipeable too. For those rows, removeItem resolves to null and does nothing.
		return when (items[swipedPosition].category.category) {
			SearchCategory.FAVORITE,
			SearchCategory.MY_DESTINATION,
			SearchCategory.LAST_DESTINATION -> true
			else -> false
		}

	}

	// no placeholder kind is mapped, so every call throws
	fun SearchResult.Entry.Placeholder.getPlaceholderTitle(): String? {
		throw NoWhenBranchMatchedException()
	}

	// no placeholder kind is mapped, so every call throws
	fun SearchResult.Entry.Placeholder.getPlaceholderLocation(): String? {
		throw NoWhenBranchMatchedException()
	}

	// no placeholder kind is mapped, so every call throws
	fun SearchResult.Entry.Placeholder.getPlaceholderIcon(): Int {
		throw NoWhenBranchMatchedException()
	}

	/**
	 * Deletes the point through the manager that matches the point of interest's type, and returns
	 * null for other types.
	 */
	private suspend fun resolveNavResultFor(item: Entry.Result): NavResult<*>? {

		return when (val interest = item.poiViewModel.pointOfInterest) {
			is FavoritePointOfInterest -> item.poiViewModel.navigationContext.favoritePOIManager.deleteFavorite(interest)
			is LastDestinationPointOfInterest -> item.poiViewModel.navigationContext.lastDestinationsPOIManager.deleteLastDestination(interest)
			is MyDestinationPointOfInterest -> item.poiViewModel.navigationContext.myDestinationPOIManager.deleteDestination(interest)
			else -> null
		}
	}

	/**
	 * The name passed to the error banner is the text from one of the POI view model's builders,
	 * chosen by the point of interest's type. Other types give null, so no banner is shown.
	 */
	private fun getInterestNameFor(poiViewModel: POIViewModel): String? {

		return when (poiViewModel.pointOfInterest) {
			is FavoritePointOfInterest -> poiViewModel.deleteFavoriteError
			is LastDestinationPointOfInterest -> poiViewModel.buildDeleteMyDestinationError
			is MyDestinationPointOfInterest -> poiViewModel.buildDeleteMyDestinationError
			else -> null
		}

	}

}
