package weblogic.qa.frame.gtlf.util;

import java.util.HashMap;
import java.util.Map;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Flattens a DOM into a map.
 *
 * Every element below the root, at any depth, is numbered from 1 in document order among the
 * elements of its name ("param!3"), with the count under "param!size". Its attributes go under
 * its key ("param!3#name"), and the elements below it are numbered again relative to it, the
 * same way ("param!3:option!2#value", "param!3:option!size").
 */
public class DomAsMap
{
    /** Loads the elements below root into values. */
    public static void load(Element root, Map values)
    {
        load(root, "", values);
    }

    private static void load(Element parent, String prefix, Map values)
    {
        Map counts = new HashMap();
        // "*" matches descendants at any depth, not only children, so each element is keyed again
        // at every level above it.
        NodeList elements = parent.getElementsByTagName("*");
        for (int i = 0; i < elements.getLength(); i++) {
            Element element = (Element)elements.item(i);
            String name = element.getNodeName();

            // Counts are kept per name within one call, so numbering restarts below each element.
            Integer count = (Integer)counts.get(name);
            count = Integer.valueOf(count == null ? 1 : count.intValue() + 1);
            counts.put(name, count);
            // Rewritten on every match, so the last write holds the total. For example, three
            // params leave "param!size" at 3.
            values.put(prefix + name + "!size", count);

            String key = prefix + name + "!" + count;
            NamedNodeMap attributes = element.getAttributes();
            for (int j = 0; j < attributes.getLength(); j++) {
                Node attribute = attributes.item(j);
                values.put(key + "#" + attribute.getNodeName(), attribute.getNodeValue());
            }
            // Recurses with this element's key plus ":" as the prefix of everything below it.
            load(element, key + ":", values);
        }
    }

    /** Number of elements loaded under entry, 0 when there are none. */
    public static int getSizeForEntry(Map values, String entry)
    {
        Integer size = (Integer)values.get(entry + "!size");
        // An entry that was never loaded reads as 0, not as an error.
        return size == null ? 0 : size.intValue();
    }
}
