/*
 * Marks list items whose Identifiable id is a String, so diffing can compare them by id.
 */
package uk.co.obtenix.mybentley.common.ui.list.recyclerviewadapter

interface StringIdentifiable : Identifiable<String>
