package weblogic.qa.frame.gtlf;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import weblogic.qa.frame.gtlf.util.ParamValidator;
import weblogic.qa.frame.gtlf.util.xml.DomUtils;

/**
 * A GTLF file: a test-log whose param children are the header params, and whose test-result
 * children each hold the params of one result.
 */
public class GTLFDocument
{
    /**
     * Root element of the parsed file. Every lookup below walks only its direct children.
     */
    private Element testLog;

    /** Header params, name to value */
    private Map headerParams;

    /** Parses the file; XML that does not parse throws with the parser's message. */
    public GTLFDocument(File gtlfFile) throws Exception
    {
        // The stream is closed in finally, so a parse failure does not leave the file open.
        InputStream is = new FileInputStream(gtlfFile);
        try {
            this.testLog = DomUtils.instantiateDom(is, false).getDocumentElement();
        } finally {
            is.close();
        }
        // Read after the stream is closed, since the parsed DOM is already in memory.
        this.headerParams = getParams(this.testLog);
    }

    public boolean validateHeader(ParamValidator validator)
    {
        return validator.validate("header", this.headerParams);
    }

    /** Validates every test-result, its own params laid over the header params. */
    public boolean validateResults(ParamValidator validator)
    {
        boolean valid = true;
        int count = 0;
        NodeList children = this.testLog.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            // Only direct test-result children count. They are numbered from 1 in document order
            // for the report.
            if (child instanceof Element && "test-result".equals(child.getNodeName())) {
                // Each result starts from a fresh copy of the header params. Its own params are
                // put after, so they win on a shared name.
                Map params = new HashMap(this.headerParams);
                params.putAll(getParams((Element)child));
                if (!validator.validate("test-result " + (++count), params)) {
                    // Keeps going, so every failing result is reported, not just the first.
                    valid = false;
                }
            }
        }
        return valid;
    }

    /** The param children of an element, name to value. */
    private static Map getParams(Element element)
    {
        Map params = new HashMap();
        NodeList children = element.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node child = children.item(i);
            if (child instanceof Element && "param".equals(child.getNodeName())) {
                // A repeated name keeps the last value. A param without a value attribute maps to
                // the empty string, which the required check counts as blank.
                params.put(((Element)child).getAttribute("name"), ((Element)child).getAttribute("value"));
            }
        }
        return params;
    }
}
