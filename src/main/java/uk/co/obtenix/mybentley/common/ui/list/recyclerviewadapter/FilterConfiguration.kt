/*
 * Has no members; ListAdapterDescription counts the list as filterable only when one is set.
 */
package uk.co.obtenix.mybentley.common.ui.list.recyclerviewadapter

abstract class FilterConfiguration<MainType : StringIdentifiable>
