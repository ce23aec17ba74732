/*
 * Provides a generic pending-action request that posts a list of alert definitions and turns the
 * reply into an AlertAction. Subclasses supply the endpoint path and the JSON keys for the list,
 * its count and each item. buildRequest appends the path to the endpoint, adds the authorization
 * headers and the push token, and sends the body from buildRequestBody.
 */
package technology.cariad.cat.mbb.alerts

import android.net.Uri
import org.json.JSONException
import org.json.JSONObject
import technology.cariad.cat.httpclient.ConnectorErrorOccurredException
import technology.cariad.cat.httpclient.HttpRequest
import technology.cariad.cat.httpclient.HttpResponse
import technology.cariad.cat.httpclient.HttpStatus
import technology.cariad.cat.httpclient.Method
import technology.cariad.cat.httpclient.UnrecognizedResponseException
import technology.cariad.cat.mbb.MBBConnector
import technology.cariad.cat.mbb.MBBEndpoint
import technology.cariad.cat.mbb.MBBHttpRequestBuilder
import technology.cariad.cat.mbb.PendingActionRequest
import technology.cariad.cat.mbb.rolesandrights.OperationList
import technology.cariad.cat.utility.extensions.getObjectInstance
import technology.cariad.cat.utility.extensions.putCollection

abstract class SetDefinitionListRequest<DefinitionType: AlertDefinition>(
	mbbConnector: MBBConnector,
	operationList: OperationList,
	val definitions: List<DefinitionType>
): PendingActionRequest<AlertAction>(
	mbbConnector = mbbConnector,
	operationList = operationList
) {
	abstract val endpointPath: String
	abstract val listKey: String
	abstract val countKey: String
	abstract val itemKey: String

	override val baseUri: Uri get() = connector.falBaseUrl

	override val expectedStatuses: Array<HttpStatus>
		get() = arrayOf(HttpStatus.accepted)

	/**
	 * Converts each definition with its toJson and wraps the results under listKey, with the count
	 * under countKey and each entry under itemKey.
	 */
	fun buildRequestBody() : JSONObject =
		// Nested as listKey, then countKey, then the itemKey array.
		JSONObject().putCollection(
			definitions.map { zone -> zone.toJson() },
			listKey,
			countKey,
			itemKey,
		)

	@Throws(ConnectorErrorOccurredException::class)
	override fun buildRequest(
		baseUri: Uri,
		mbbEndpoint: MBBEndpoint,
		authorizationHeaders: Map<String, String>,
	): HttpRequest =
		MBBHttpRequestBuilder(
			mbbConnector = connector,
			method = Method.post,
			baseUri = baseUri,
			endpoint = mbbEndpoint.appendPath(endpointPath),
		)
			.setAuthorizationHeaders(authorizationHeaders)
			.setIncludePushToken(true)
			.setJsonObjectBody(jsonObject = buildRequestBody())
			.build()

	/**
	 * Takes the object found under listKey in the reply, the same key the request body used, and
	 * keeps it inside an AlertAction of type SET_DEFINITION_LIST.
	 */
	@Throws(JSONException::class, UnrecognizedResponseException::class)
	override fun parseAction(httpResponse: HttpResponse): AlertAction =
		httpResponse.jsonObject.getObjectInstance(listKey, instantiate = { json ->
			AlertAction(
				type = AlertAction.Type.SET_DEFINITION_LIST,
				json = json
			)
		})




}
