@file:JvmName("FNSRegisterPushTokenRequestKt")

package technology.cariad.cat.mbb.remotebatterycharge

import technology.cariad.cat.mbb.MBBEndpoint

/**
 * Base path of the push notification subscription endpoint.
 */
internal val endpoint = MBBEndpoint(path = "fns/subscription/v1/")
