package weblogic.coconutx.validator;

import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;

import weblogic.qa.frame.gtlf.util.DomAsMap;
import weblogic.qa.frame.gtlf.util.ParamWrapper;
import weblogic.qa.frame.gtlf.util.xml.DomUtils;

/**
 * Reade report of valid values, representing the possible set of field 
 * values for a given GTLF log.
 * 
 * Please see weblogic.coconutx.WLCustomGTLFValidValuesGen for specifica
 * about the refrence XML file from which it's possible to read the values.
 * 
 * For example, anexample of such a report may look like:
 * 
 * 
 * <valid-values>
 * 	<logentry>
 * 	 <param name="startdate" required="true" type="date" format="yyyy-MM-dd HH:mm:ss"/>
 * 	 <param name="buildversion" type="String"/>
 * 	 <param name="os" type="options">
 * 	 	<option value="AIX"/>
 * 		<option value="HP-UX"/>
 * 		<option value="Solaris"/>
 * 		<option value="Linux"/>
 * 		<option value="Windows"/>
 * 		<option value="Windows_NT"/>
 * 		<option value="Windows_2000"/>
 * 	 </param>
 * 	 <param name="mach" type="String"/>
 * 	 <param name="javav" type="String"/>
 * 	 <param name="bitrange" type="options">
 * 	 	<option value="32"/>
 * 		<option value="64"/>
 * 	 </param>
 * 	 <param name="type" type="options">
 * 	 	<option value="Functional Testing"/>
 * 		<option value="Stress Testing"/>
 * 		<option value="Performance Testing"/>
 * 		<option value="Integration Testing"/>
 * 		<option value="Security Testing"/>
 * 		<option value="Scalability Testing"/>
 * 		<option value="Compatibility Testing"/>
 * 	 </param>
 * 	 <param name="subtype" type="String"/>
 * 	 <param name="config" type="String"/>
 * 	 <param name="testopt" type="String"/>
 * 	 <param name="testunit" type="String" required="true"/>
 * 	 <param name="result" type="options" required="true">
 * 	 	<option value="pass"/>
 * 		<option value="fail"/>
 * 		<option value="unknown"/>
 * 		<option value="n/a"/>
 * 		<option value="wait"/>
 * 	 </param>
 * 	 <param name="duration" type="String"/>
 * 	 <param name="hierarchylevel" type="String" required="true"/>
 * 	 <param name="hierarchyvalue" type="String" required="true"/>
 * 	 <param name="compulsory-header-params" type="options">
 * 	 	<option value="type"/>
 * 		<option value="subtype"/>
 * 		<option value="config"/>
 * 	 </param>
 * 	 <param name="compulsory-result-params" type="options">
 * 	 	<option value="os"/>
 * 		<option value="javav"/>
 * 		<option value="bitrange"/>
 * 	 </param>
 * 	 <param name="testframework" type="String" required="true"/>
 * 	 <param name="envfamily" type="String"/>
 * 	</logentry>
 * </valid-values>
 * 
 * 
 * 
 */
public class ValidValuesReader
{
    /** Valid header params, keyed by param name */
    private Map validHeaderParams = new HashMap();

    /** Valid result params, keyed by param name */
    private Map validResultParams = new HashMap();

    
    /** Retrieves valid header params. */
    public Map getValidHeaderParamsMap()
    {
        return this.validHeaderParams;
    }


    /** Retrieves valid result params. */
    public Map getValidResultParamsMap()
    {
        return this.validResultParams;
    }
    
    /** Loads valid params. */
    public void loadValidParams
        (InputStream validParamsIS)
    throws Exception
    {
        int compulsoryHeaderIndex = -1,
            compulsoryResultIndex = -1;

        /** initialize */
        this.validHeaderParams = new HashMap();
        // Maps are replaced on every load, so previously returned maps keep the old data instead
        // of seeing the new load.
        this.validResultParams = new HashMap();

        /** instantiate DOMs */
        Document root = DomUtils.instantiateDom(validParamsIS, true);

        /** Access DOM as Map */
        Map values = new HashMap();
        DomAsMap.load(
            root.getDocumentElement(),
            values
            );

        // DomAsMap flattens the DOM into keys like "param!3#name" for attributes and
        // "param!3:option!size" for child counts, with indexes starting at 1.
        int numParams = DomAsMap.getSizeForEntry(values,"param");
        // Indexes run from 1 to numParams inclusive to match the keys DomAsMap produces.
        for (int i=1; i <= numParams; ++i) {

            String key="param!"+i;
            // A param with no name attribute gives null here and the equals call below throws.
            String name= (String)values.get(key+"#name"); 

            /** gather compulsory-header-params param */
            if (name.equals("compulsory-header-params")) {
                // The two compulsory lists are not params themselves; their index is kept so their
                // options can mark other params required after all params exist.
                compulsoryHeaderIndex=i;
                continue;
            }
            /** gather compulsory-result-params param */
            else if (name.equals("compulsory-result-params")) {
                compulsoryResultIndex=i;
                continue;
            }

            /** wrap param arguments */
            ParamWrapper pwrapper = new ParamWrapper();

            /** set parameter name */
            pwrapper.name=name; 

            /** set required attribute */
            boolean required = false;
            // String.valueOf turns a missing attribute into "null", so anything but a
            // case-insensitive "true" means false.
            if ("true".equalsIgnoreCase(
                String.valueOf(values.get(key+"#required")))) {
                required=true;
            }
            pwrapper.required = required;

            /** set param type from valuesMap */
            String type = "String";
            if (values.get(key+"#type")!=null) {
                type = (String)values.get(key+"#type");
            }

            /** set format */
            String format = null;
            if (values.get(key+"#format")!=null) {
                format = (String)values.get(key+"#format");
            }
            pwrapper.format = format;

            /** set maxlength */
            int maxLength = -1;
            if (values.get(key+"#maxlength")!=null) {
                // A non-numeric maxlength throws NumberFormatException and aborts the whole load;
                // -1 stands for no limit.
                maxLength = Integer.parseInt(
                    (String)values.get(key+"#maxlength"));
            }
            pwrapper.maxLength = maxLength;

            /** set trim */
            boolean trimToMaxLength = false;
            if ("true".equalsIgnoreCase(
                String.valueOf(values.get(key+"#trim")))) {
                trimToMaxLength=true;
            }
            pwrapper.trimToMaxLength = trimToMaxLength;

            /** set param type */
            pwrapper.type = type;

            /** set legal values */
            Set legalValuesSet = null;
            String numOptionsKey=key+":option!size";
            if (values.get(numOptionsKey)!=null) {
                // The option count is stored as an Integer, while attribute values are Strings.
                int size = ((Integer)values.get(numOptionsKey)).intValue();

                legalValuesSet = new HashSet();

                for (int j=1; j <= size; ++j) {
                    legalValuesSet.add(values.get(key+":option!"+j+"#value"));
                    // legalValues stays null for params without options; a param with options gets
                    // a set of their value strings, duplicates collapsed.
                    pwrapper.legalValues = legalValuesSet;
                }
            }

            /** add header param */
            this.validHeaderParams.put(pwrapper.name, pwrapper);
            /** add result param */
            this.validResultParams.put(pwrapper.name, pwrapper.clone());
        }

        /** set compulsory header */
        if (compulsoryHeaderIndex > -1) {
            // Runs after the loop so every named param is already in the maps regardless of where
            // the compulsory list appears in the file.
            this.setAsRequired(
                values, 
                this.validHeaderParams,
                compulsoryHeaderIndex);
        }

        /** set compulsory result */
        if (compulsoryResultIndex > -1) {
            this.setAsRequired(
                values,
                this.validResultParams, 
                compulsoryResultIndex);
        }

    }


    /** Sets compulsory-header-params and compulsory-result-params param values. */
    public void setAsRequired
        (Map values,
        Map validParams,
        int compulsoryElementIndex
        )
    {
        /** build keys of the compulsory element and its option count */
        String key="param!"+compulsoryElementIndex;
        String numOptionsKey=key+":option!size";

        if (values.get(numOptionsKey)!=null) {
            int size = ((Integer)values.get(numOptionsKey)).intValue();
            for (int j=1; j <= size; ++j) {
                // For example, option "os" under compulsory-result-params sets required on the
                // result copy of "os" only.
                String requiredParam = (String)values.get(key+":option!"+j+"#value");

                // Option values naming no known param are ignored without error.
                if (validParams.containsKey(requiredParam)) {
                    ((ParamWrapper)validParams.get(requiredParam))
                        .required=true;
                }
            }
        }
    }

}//end: class ValidValuesReader
