package weblogic.qa.frame.gtlf.util.xml;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

/**
 * DOM helpers.
 */
public class DomUtils
{
    /** Parses the stream into a DOM with the JDK's own parser, not validating. */
    public static Document instantiateDom(InputStream is, boolean namespaceAware)
    throws Exception
    {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // With namespaceAware false, node names are the tag names as written, with any prefix
        // included.
        factory.setNamespaceAware(namespaceAware);
        factory.setValidating(false);
        // Parse errors propagate unwrapped. The stream is left open for the caller to close.
        return factory.newDocumentBuilder().parse(is);
    }
}
