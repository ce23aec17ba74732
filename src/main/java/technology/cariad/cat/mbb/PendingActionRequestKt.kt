/*
 * Header names read by PendingActionRequest, with the lowercase one tried first.
 */
package technology.cariad.cat.mbb

import technology.cariad.cat.httpclient.Header

internal val rateLimitHeader = Header("X-RateLimit-Remaining")
internal val lowerRateLimitHeader = Header("x-ratelimit-remaining")
