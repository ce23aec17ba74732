/*
 * Runs the XPath engine on XML held in strings. After a prefix map is passed to b, a `v:`
 * expression is expected to find both namespaced door elements, and a count expression is expected
 * to throw XMLUnitException.
 */
package org.xmlunit.xpath

import javax.xml.transform.stream.StreamSource
import java.io.StringReader
import org.junit.Assert.assertEquals
import org.junit.Test
import org.xmlunit.XMLUnitException

class JAXPXPathEngineTest {
    private fun source(xml: String) = StreamSource(StringReader(xml))

    @Test
    fun selectsNodesWithBoundNamespaces() {
        val engine = JAXPXPathEngine()
        engine.b(mapOf("v" to "urn:vehicle"))
        val nodes = engine.a("//v:door", source("<car xmlns='urn:vehicle'><door/><door/><seat/></car>")).toList()
        assertEquals(2, nodes.size)
    }

    @Test(expected = XMLUnitException::class)
    fun anExpressionThatSelectsNoNodesIsRejected() {
        JAXPXPathEngine().a("count(//door)", source("<car><door/></car>"))
    }
}
