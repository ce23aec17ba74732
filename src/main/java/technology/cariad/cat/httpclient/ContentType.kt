/*
 * Wraps a MIME type string as a value, with shared constants for common types. Equality comes from
 * the data class, so it is an exact, case-sensitive comparison of rawValue, unlike Header.
 */
package technology.cariad.cat.httpclient

/**
 * Helper struct for commonly used content types.
 */
data class ContentType(val rawValue: String) {

    /**
     * Each getter returns the same instance as its constant, so code using either form gets
     * identical objects.
     */
    companion object {
        val APPLICATION_JSON: ContentType = ContentType("application/json")

        val applicationJson: ContentType get() = APPLICATION_JSON

        /**
         * The generic MIME type for arbitrary binary data, used when no more specific type
         * applies.
         */
        val APPLICATION_OCTET_STREAM: ContentType = ContentType("application/octet-stream")

        val applicationOctetStream: ContentType get() = APPLICATION_OCTET_STREAM

        val APPLICATION_PDF: ContentType = ContentType("application/pdf")

        val applicationPdf: ContentType get() = APPLICATION_PDF

        /**
         * The MIME type for form bodies whose key=value pairs are percent-encoded and joined with
         * "&".
         */
        val APPLICATION_FORM_URLENCODED: ContentType = ContentType("application/x-www-form-urlencoded")

        val applicationFormUrlencoded: ContentType get() = APPLICATION_FORM_URLENCODED

        val IMAGE_GIF: ContentType = ContentType("image/gif")

        val imageGif: ContentType get() = IMAGE_GIF

        val IMAGE_JPEG: ContentType = ContentType("image/jpeg")

        val imageJpeg: ContentType get() = IMAGE_JPEG

        val IMAGE_PNG: ContentType = ContentType("image/png")

        val imagePng: ContentType get() = IMAGE_PNG

        val TEXT_HTML: ContentType = ContentType("text/html")

        val textHtml: ContentType get() = TEXT_HTML

        val TEXT_PLAIN: ContentType = ContentType("text/plain")

        val textPlain: ContentType get() = TEXT_PLAIN
    }
}
