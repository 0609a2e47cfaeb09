/*
 * Holds a command as name/value attributes in one HashVector. The instance is stored under key "i"
 * and the command name under key "n". getAtrName and getAtrCount walk every entry by index, the
 * two reserved keys included.
 */
package com.dorsavik.web.table;

import com.dorsavik.util.HashVector;

/**
 * Class to hold  attributes of a command.
 */ 
public class WebCommand {
	private HashVector ivAttrs= new HashVector();
	
	/**
	 * atrValues is read at each index of atrNames, so it must be at least as long, or an
	 * ArrayIndexOutOfBoundsException is thrown.
	 */
	public WebCommand( String instance, String name, String[] atrNames, String[] atrValues ) {
		ivAttrs.put ("i", instance );
		ivAttrs.put ("n", name );
		for (int i=0; i<atrNames.length; ++i ) {
			ivAttrs.put (atrNames[i], atrValues[i] );
		}
	}
	
	public WebCommand() {		
	}
	
	public void add(String name,String value) {
		ivAttrs.put(name,value);
	}
	
	public String getInstance() { return (String)ivAttrs.get("i"); }
	public String getName() { return (String)ivAttrs.get("n");}
	public String getAtrValue(String name) { return (String)ivAttrs.get(name); }
	public String getAtrName(int i) { return (String)ivAttrs.getKey(i); }
	public int getAtrCount() { return ivAttrs.size(); }

}
