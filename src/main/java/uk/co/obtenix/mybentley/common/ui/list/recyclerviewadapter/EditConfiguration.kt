/*
 * Has no members; ListAdapterDescription only checks whether one is present.
 */
package uk.co.obtenix.mybentley.common.ui.list.recyclerviewadapter

abstract class EditConfiguration<MainType : StringIdentifiable>
