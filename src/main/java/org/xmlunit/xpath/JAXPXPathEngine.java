/*
 * Evaluates XPath expressions against an XML Source through the javax.xml.xpath API and returns
 * the matching nodes as an Iterable. One XPath object is made when the engine is built and reused
 * by every evaluation, so a namespace binding set through b applies to all later queries.
 */
package org.xmlunit.xpath;

import java.util.Map;

import javax.xml.transform.Source;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.NodeList;
import org.xmlunit.ConfigurationException;
import org.xmlunit.XMLUnitException;
import org.xmlunit.util.Convert;
import org.xmlunit.util.IterableNodeList;
import org.xmlunit.util.XPathFactoryConfigurer;

public class JAXPXPathEngine {

    public final XPath a;

    public JAXPXPathEngine(XPathFactory f) {
        try {
            a = f.newXPath();
        } catch (Exception ex) {
            // Any failure while creating the XPath object is rethrown as the unchecked
            // ConfigurationException.
            throw new ConfigurationException(ex);
        }
    }

    public JAXPXPathEngine() {
        this(XPathFactoryConfigurer.Default.configure(XPathFactory.newInstance()));
    }

    public Iterable a(String path, Source n) {
        try {
            // Because NODESET is requested, the expression must select nodes; a string, number or
            // boolean result raises XPathExpressionException, which is rethrown unchecked below.
            return new IterableNodeList((NodeList)a
                                        .evaluate(path, Convert.toNode(n),
                                                  XPathConstants.NODESET));
        } catch (XPathExpressionException ex) {
            throw new XMLUnitException(ex);
        }
    }

    public void b(Map<String, String> namespaces) {
        // Each call replaces the previous namespace context, so it must come before evaluating
        // paths that use those prefixes.
        a.setNamespaceContext(Convert.toNamespaceContext(namespaces));
    }
}
