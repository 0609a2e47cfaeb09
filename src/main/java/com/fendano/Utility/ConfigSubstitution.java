package com.fendano.Utility;

import java.util.Hashtable;

/**
 * Config variable substitutions
 *<ul>
 *<li>Syntax: ${variable}
 *<li><b>Variable map values</b>
 *<ul>
 *<li> The variables and values are in Hashtable
 *<li> ex. first=f, last=l, number=${first}-${last}. 
 *the value of number will be f-l. 
 *</ul>
 *<li><b>Programmer</b>
 *<ul>
 *<li>How to create substitutions
 *<li>use instance.
 *<pre>
 *String user = ConfigSubstitution.getInstance().substitute(props.getProperty("db.dbAdmin.user"),props); 
 *String password = ConfigSubstitution.getInstance().substitute(props.getProperty("db.dbAdmin.password"),props); 
 *</pre>
 *</ul>
 *</ul>
 */
public class ConfigSubstitution
{
	/** Singleton instance */
	private static ConfigSubstitution _this = new ConfigSubstitution();
	
	//**************************************************************************
	// Class Constructors
	//**************************************************************************

	/** Get singleton instance
	 *@return ConfigSubstitution instance */
	public static ConfigSubstitution getInstance()
	{
		return _this;
	}
	
	/** Instantiate the class */
	private ConfigSubstitution()
	{
		// Do nothing;
	}

	/** Substitute the name for values in the table
	 *@param input String
	 *@param hashtable input
	 *@return String value
	 **/
	public String substitute(String input, Hashtable hashtable )
	{
		String result = input;
		int offset = 0;
		while(true)
		{
			// Scanning from offset keeps substituted text from being rescanned before the point
			// after it, so a variable whose value refers to itself cannot loop forever.
			int start = result.indexOf("${", offset);
			if(start==-1) return result;
			int end = result.indexOf("}", start);
			// An unclosed "${" ends substitution, and the rest of the string is returned as-is.
			if(end==-1) return result;
			String vName = result.substring(start+2, end);
			String rValue = (String)hashtable.get(vName);
			// An unknown variable stays literally in the result, and scanning continues after its
			// "}".
			offset = end+1;
			if(rValue!=null)
			{
				String s = result.substring(0, start)+rValue+result.substring(end+1);
				// Resumes right after the inserted value. For example, with first=f, the input
				// "${first}-x" becomes "f-x" and scanning resumes at offset 1. A value that
				// contains "${...}" is not expanded again.
				offset = start+rValue.length();
				result = s;
			}
		}
    }
}
