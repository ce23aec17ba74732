/*
 * Adds Header factory functions for the custom X- header names that MBB requests send; each call
 * builds a new Header.
 */
package technology.cariad.cat.mbb

import technology.cariad.cat.httpclient.Header

internal fun Header.Companion.xAddress() = Header("X-Address")
internal fun Header.Companion.xAppName() = Header("X-App-Name")
internal fun Header.Companion.xAppVersion() = Header("X-App-Version")
internal fun Header.Companion.xDeviceId() = Header("X-Device-ID")
internal fun Header.Companion.xSecurityToken() = Header("X-SecurityToken")
