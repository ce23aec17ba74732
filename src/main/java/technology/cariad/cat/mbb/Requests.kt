package technology.cariad.cat.mbb

import android.net.Uri

@Throws(InvocationUrlInvalidException::class)
fun toBaseUriAndEndpoint(url: Uri): Pair<Uri, MBBEndpoint> {
    if (url.scheme.isNullOrBlank() || url.authority.isNullOrBlank()) {
        throw InvocationUrlInvalidException()
    }

    val mbbBaseUri = Uri.parse(url.scheme + "://" + url.authority + "/")
    val mbbEndpoint = url.path?.let {
        if (it.startsWith("/")) {
            MBBEndpoint(it.substring(1))
        } else {
            MBBEndpoint(it)
        }
    } ?: run {
        throw InvocationUrlInvalidException()
    }

    return Pair(mbbBaseUri, mbbEndpoint)
}
