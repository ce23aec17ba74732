/*
 * Adds the X-Client-ID header to Header's companion as xClientId.
 */
package technology.cariad.cat.mbbauth

import technology.cariad.cat.httpclient.Header

val Header.Companion.xClientId: Header
    get() {
        return Header("X-Client-ID")
    }
