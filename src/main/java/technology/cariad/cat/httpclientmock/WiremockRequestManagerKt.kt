@file:JvmName("WiremockRequestManagerKt")

package technology.cariad.cat.httpclientmock

import technology.cariad.cat.logger.L

/** The module name to use by loggers. */
internal val moduleName = L.ModuleName("HTTPClientMock")
