/*
 * Gives WireMock a Jetty QueuedThreadPool sized by the options' containerThreads() and named
 * Wiremock, so its threads are easy to pick out in thread listings.
 */
package technology.cariad.cat.httpclientmock

import com.github.tomakehurst.wiremock.core.Options
import com.github.tomakehurst.wiremock.http.ThreadPoolFactory
import org.eclipse.jetty.util.thread.QueuedThreadPool
import org.eclipse.jetty.util.thread.ThreadPool

class WiremockThreadPoolFactory : ThreadPoolFactory {
    override fun buildThreadPool(options: Options): ThreadPool {
        return QueuedThreadPool(options.containerThreads())
            .also {
                it.name = "Wiremock"
            }
    }
}
