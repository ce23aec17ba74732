/*
 * Defines a pattern that splits a path into its first segment and the rest.
 */
package technology.cariad.cat.rhmi.manager

import java.util.regex.Pattern

/**
 * For "/a/b/c", group 1 is "a" and group 2 is "b/c".
 */
val pathPattern: Pattern = Pattern.compile("/([^/]+)/(.*)")
