/*
 * Adds the X-Client-ID header to Header's companion as xClientIdHeader.
 */
package technology.cariad.cat.mbbauth

import technology.cariad.cat.httpclient.Header

val Header.Companion.xClientIdHeader: Header
    get() {
        return Header("X-Client-ID")
    }
