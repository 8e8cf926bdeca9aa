/*
 * Checks one section's param map in two passes: first each given param against its ParamWrapper
 * entry in the valid params, then each valid param for presence when it is required. Both setters
 * must be called before validate, which reads validParams and writes through report to the message
 * writer. A false result means at least one problem line was written.
 */
package weblogic.qa.frame.gtlf.util;

import java.io.PrintStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Iterator;
import java.util.Map;

/**
 * Validates the params of one section of a GTLF file against the valid params, writing one
 * line per problem to the message writer.
 */
public class ParamValidator
{
    /** Valid params, keyed by param name */
    private Map validParams;

    private PrintStream messageWriter;

    public void setValidParams(Map validParams)
    {
        this.validParams = validParams;
    }

    public void setMessageWriter(PrintStream messageWriter)
    {
        this.messageWriter = messageWriter;
    }

    /**
     * Validates the params of a section, a map of param name to value; reports every problem
     * and answers false when there was any.
     */
    public boolean validate(String section, Map params)
    {
        // Turns false on the first problem but the loops go on, so every problem in the section is
        // reported, not just the first.
        boolean valid = true;

        Iterator names = params.keySet().iterator();
        while (names.hasNext()) {
            String name = (String)names.next();
            String value = (String)params.get(name);
            ParamWrapper param = (ParamWrapper)this.validParams.get(name);

            String problem = null;
            // The checks form one else-if chain, so each present param gets at most one problem
            // line: an unknown name first, then a value outside the options, then a bad date, then
            // a length over maxLength unless trimToMaxLength allows it.
            if (param == null) {
                problem = "is not a valid param name";
            }
            else if (param.legalValues != null && !param.legalValues.contains(value)) {
                problem = "is not one of " + param.legalValues;
            }
            else if ("date".equals(param.type) && param.format != null && !isDate(value, param.format)) {
                problem = "does not match the date format " + param.format;
            }
            else if (param.maxLength > -1 && !param.trimToMaxLength && value.length() > param.maxLength) {
                problem = "is longer than " + param.maxLength;
            }
            if (problem != null) {
                report(section, name, value, problem);
                valid = false;
            }
        }

        // This second pass catches names absent from params, which the first pass never sees; a
        // missing value prints as "null", and a blank one such as " " counts as missing after
        // trim.
        Iterator validNames = this.validParams.keySet().iterator();
        while (validNames.hasNext()) {
            ParamWrapper param = (ParamWrapper)this.validParams.get(validNames.next());
            String value = (String)params.get(param.name);
            if (param.required && (value == null || value.trim().length() == 0)) {
                report(section, param.name, value, "is required");
                valid = false;
            }
        }

        return valid;
    }

    private static boolean isDate(String value, String format)
    {
        SimpleDateFormat dateFormat = new SimpleDateFormat(format);
        // Non-lenient parsing rejects out-of-range fields, so "2006-13-45 17:33:37" against
        // yyyy-MM-dd HH:mm:ss fails on month 13 instead of rolling over into a later date.
        dateFormat.setLenient(false);
        try {
            dateFormat.parse(value);
            return true;
        } catch (ParseException e) {
            return false;
        }
    }

    /** Writes one problem. */
    private void report(String section, String name, String value, String problem)
    {
        this.messageWriter.println(section + ": param \"" + name + "\" with value \"" + value + "\" " + problem);
    }
}
