package technology.cariad.cat.connectedvehicle

/**
 * A ktor concrete implementation of [ConnectorRepository].
 */
internal class ConnectorRepositoryImplKtor(
    private val httpClientWrapper: HttpClientWrapper.Ktor
) : ConnectorRepository {

}
