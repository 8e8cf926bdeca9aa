package weblogic.qa.frame.gtlf.util.xml;

/**
 * Unchecked wrapper for a failure while reading or parsing XML.
 */
public class XMLProcessingRuntimeException extends RuntimeException
{
    public XMLProcessingRuntimeException(Exception cause)
    {
        // The message becomes the cause's toString, so the cause's text stays visible.
        super(cause);
    }
}
