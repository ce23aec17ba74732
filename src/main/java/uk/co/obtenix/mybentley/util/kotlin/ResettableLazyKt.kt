package uk.co.obtenix.mybentley.util.kotlin

/**
 * Creates a new instance of `ResettableDelegate<T>` that uses the specified initialization
 * function [initializer].
 *
 * This delegate can be reset so that subsequent calls will re-initialize it.
 */
fun <T> resettableLazy(initializer: () -> T) = ResettableDelegate(initializer)
