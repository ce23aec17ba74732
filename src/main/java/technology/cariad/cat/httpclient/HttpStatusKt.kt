/*
 * Converts a raw integer status code into an HttpStatus, reusing the companion's shared instances
 * when the code matches one. It backs HttpStatus.fromStatusCode, and the JvmName gives Java
 * callers a fixed class name for this top-level function.
 */
@file:JvmName("HttpStatusKt")

package technology.cariad.cat.httpclient

/**
 * Compares the receiver against each shared instance's statusCode in a fixed chain of checks and
 * returns on the first match; because every shared code is distinct, the order of the checks does
 * not change the result. Codes outside the list, including negatives or zero, fall through to a
 * new instance.
 */
fun Int.toHttpStatus(): HttpStatus {
    if (this == HttpStatus.ok.statusCode){
        return HttpStatus.ok
    }
    if (this == HttpStatus.created.statusCode){
        return HttpStatus.created
    }
    if (this == HttpStatus.accepted.statusCode){
        return HttpStatus.accepted
    }
    if (this == HttpStatus.noContent.statusCode){
        return HttpStatus.noContent
    }
    if (this == HttpStatus.multipleChoices.statusCode){
        return HttpStatus.multipleChoices
    }
    if (this == HttpStatus.movedPermanently.statusCode){
        return HttpStatus.movedPermanently
    }
    if (this == HttpStatus.found.statusCode){
        return HttpStatus.found
    }
    if (this == HttpStatus.seeOther.statusCode){
        return HttpStatus.seeOther
    }
    if (this == HttpStatus.notModified.statusCode){
        return HttpStatus.notModified
    }
    if (this == HttpStatus.temporaryRedirect.statusCode){
        return HttpStatus.temporaryRedirect
    }
    if (this == HttpStatus.permanentRedirect.statusCode){
        return HttpStatus.permanentRedirect
    }
    if (this == HttpStatus.badRequest.statusCode){
        return HttpStatus.badRequest
    }
    if (this == HttpStatus.unauthorized.statusCode){
        return HttpStatus.unauthorized
    }
    if (this == HttpStatus.forbidden.statusCode){
        return HttpStatus.forbidden
    }
    if (this == HttpStatus.notFound.statusCode){
        return HttpStatus.notFound
    }
    if (this == HttpStatus.methodNotAllowed.statusCode){
        return HttpStatus.methodNotAllowed
    }
    if (this == HttpStatus.notAcceptable.statusCode){
        return HttpStatus.notAcceptable
    }
    if (this == HttpStatus.conflict.statusCode){
        return HttpStatus.conflict
    }
    if (this == HttpStatus.gone.statusCode){
        return HttpStatus.gone
    }
    if (this == HttpStatus.unsupportedMediaType.statusCode){
        return HttpStatus.unsupportedMediaType
    }
    if (this == HttpStatus.unprocessableEntity.statusCode){
        return HttpStatus.unprocessableEntity
    }
    if (this == HttpStatus.tooManyRequests.statusCode){
        return HttpStatus.tooManyRequests
    }
    if (this == HttpStatus.internalServerError.statusCode){
        return HttpStatus.internalServerError
    }
    if (this == HttpStatus.notImplemented.statusCode){
        return HttpStatus.notImplemented
    }
    if (this == HttpStatus.badGateway.statusCode){
        return HttpStatus.badGateway
    }
    // This is the last known code; a shared instance added to HttpStatus without a matching check
    // here still compares equal through data class equality, but callers get a fresh object
    // instead of the shared one.
    if (this == HttpStatus.serviceUnavailable.statusCode){
        return HttpStatus.serviceUnavailable
    }

    // If don't have a handler for the current statusCode, generate a new instance
    return HttpStatus(this)
}
