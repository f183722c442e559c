/*
 * Collects the labels of a product's options whose type is OFF, compared case-insensitively, into
 * one comma-delimited string, and checks a field name against that string.
 * getProductOptionsFieldsOff produces the string and isFieldOff consumes it.
 */
import ch.infogrips.geoshop.server.IServerProduct;
import ch.infogrips.util.Map;

import java.util.Enumeration;
import java.util.Vector;

/**
 * This Class helps not to order not used fields selected product options on not available models
 */
class OrderFields 
{
	public static String getProductOptionsFieldsOff(IServerProduct p, String options_name)
		{
			// The leading comma means every label ends up enclosed in commas; two OFF options
			// labelled a and b give ",a,b,", and a missing options list gives ",".
			String fieldsoff = ",";
                        Vector options =  (Vector) p.getParams().get(options_name);
			if (options == null)
				return fieldsoff;

			// Options process
			Enumeration e = options.elements();
			while(e.hasMoreElements())
				{
                		String option = (String) e.nextElement();
				String option_type = "";
				String option_label = "";

				// Parse option
				Map oo = Util.StringParseNameValues(option);
				Enumeration o = oo.keys();
                		// Options that parse to no key, or to a key with no values, are skipped;
                		// only the first key the Map enumerates and its first value are used.
                		if (! o.hasMoreElements()) continue;
				option_type = (String) o.nextElement();
				Vector vv = (Vector) oo.get(option_type);
				Enumeration v = vv.elements();
                		if (! v.hasMoreElements()) continue;
				option_label = (String) v.nextElement();

				if ((option_type.toUpperCase()).compareTo("OFF") != 0) continue;
				fieldsoff = fieldsoff + option_label + ",";
                		}
			return new String(fieldsoff);
		}


	public static boolean isFieldOff(String field, String fieldsoff)
		{
		// Searching for ",field," avoids partial matches: "ab" is not found in ",xab,".
		if (fieldsoff.indexOf("," + field + ",") >= 0)
			return true;
		else
			return false;
		}
}
