/*
 * Abstract base with no members, typed by a String-identified item type.
 */
package uk.co.obtenix.mybentley.common.ui.list.recyclerviewadapter

abstract class SwipeConfiguration<MainType: StringIdentifiable>
