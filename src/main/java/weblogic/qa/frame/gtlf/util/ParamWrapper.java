package weblogic.qa.frame.gtlf.util;

import java.util.Set;

/**
 * One valid param of a valid-values file.
 */
public class ParamWrapper implements Cloneable
{
    public String name;
    public boolean required;
    /** String, options or date */
    public String type;
    /** Date format, for type date */
    public String format;
    /** -1 for no limit */
    public int maxLength = -1;
    /** Longer values are accepted when true */
    public boolean trimToMaxLength;
    /** The options, or null when any value goes */
    public Set legalValues;

    public Object clone()
    {
        try {
            // Shallow copy, so the clone shares legalValues with the original.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            // Unreachable while this class implements Cloneable.
            throw new InternalError(e.toString());
        }
    }
}
