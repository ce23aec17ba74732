/*
 * Why a shared location could not be resolved: the intent is not one the resolver takes, its text
 * can't be parsed, geocoding the location failed, the resolver has already finished, or anything
 * else.
 */
package de.ixmevex.sharelocationresolver

import technology.cariad.cat.utility.error.SDKError

enum class ShareLocationErrorCode : SDKError {
    INTENT_INVALID,
    STRING_UNPARSABLE,
    RESOLVING_LOCATION,
    ALREADY_SHUTDOWN,
    GENERIC,
}
