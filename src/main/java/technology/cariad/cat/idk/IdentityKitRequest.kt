/*
 * Base for every Identity Kit request. It reports IdentityKit.Error as the payload class and fixes
 * how HTTP failures become connector errors.
 */
package technology.cariad.cat.idk

import technology.cariad.cat.httpclient.HttpError
import technology.cariad.cat.httpclient.Request

abstract class IdentityKitRequest <
  ResultType: Any?,
  ServerErrorType
>(val connector: IdentityKit.Connector): Request<
  ResultType,
  ServerErrorType,
  IdentityKit.Error
> {

  override val errorClass: Class<*>
    get() = IdentityKit.Error::class.java

  // This is final, so every HttpError becomes IdentityKit.Error.Http, whatever the subclass.
  final override fun toConnectorError(httpError: HttpError): IdentityKit.Error {
    return IdentityKit.Error.Http(httpError)
  }
}
