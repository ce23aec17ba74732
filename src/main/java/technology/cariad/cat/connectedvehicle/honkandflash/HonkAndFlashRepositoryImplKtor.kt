/*
 * Ktor-backed honk-and-flash repository that keeps the wrapped Ktor client it was built from.
 */
package technology.cariad.cat.connectedvehicle.honkandflash

import technology.cariad.cat.connectedvehicle.HttpClientWrapper

class HonkAndFlashRepositoryImplKtor(
    private val httpClientWrapper: HttpClientWrapper.Ktor,
) : HonkAndFlashRepository
