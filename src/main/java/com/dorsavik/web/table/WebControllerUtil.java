package com.dorsavik.web.table;

import com.dorsavik.expensemap.framework.exception.EmSystemException;
import com.dorsavik.util.Util;
import com.dorsavik.util.WebUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

/**
 * Utility functions for controllers.
 */ 
public class WebControllerUtil {	
    private static final String PARM_LINK_COMMAND = "cmd_";
		
	/**
	 * Generate a command string.
	 * 
	 * generates a string of the commands and its arguments. This guy has one instance and multiple commands as well.
	 */ 
	public static String genCommandString(WebCommand cmd) {
		// The prefix is encoded along with the attributes, so "cmd_" becomes part of the parameter
		// name the request parser looks for.
		String res="cmd_";
		String s = WebUtil.getEncoding();
		// Falls back to UTF-8 when no application encoding is configured; getCommand must decode
		// with the same choice.
		String enc = (null == s) ? "UTF-8" : s; 		
		for (int i=0; i<cmd.getAtrCount(); ++i ) {
			String key = cmd.getAtrName(i);
			String val = cmd.getAtrValue(key);
			if (i>0) {
				res+="|";
			}
			// Keys and values are joined raw, so a value containing "|" or "=" would split wrongly
			// when parsed back.
			res+=key+"="+val;
		}
		try {
		    res = URLEncoder.encode(res, enc);
		} catch (UnsupportedEncodingException e) {
		    throw new EmSystemException("errkey.encodingexception.10001","Encoding failed", e);
		}
		return res;
	}
	
	public static WebCommand getCommand(HttpServletRequest request ) {
		// parse the parameter name and find the one that begings with
		// cmd_.
		// break this into commands and its parameters
		Enumeration iter = request.getParameterNames();
		String name=null;
		while (iter.hasMoreElements()) {
			String it = (String)iter.nextElement();
			if (it.startsWith(PARM_LINK_COMMAND)) {
				// Only the first parameter with the prefix is used; any others are ignored.
				name = it.substring(PARM_LINK_COMMAND.length());				
				// strip off the last .x and .y
				if (name.endsWith(".x") || name.endsWith(".y")) {
					// Image submit buttons send the name with ".x" and ".y" suffixes for click
					// coordinates.
					name=name.substring(0,name.length()-2);
				}
				break;
			}
		}
		// Returns null when the request carries no command parameter.
		if (name==null) 
		{
			return null;
		}		
		String s = WebUtil.getEncoding();
		String enc = (null == s) ? "UTF-8" : s;
		String text="";		
		try {
		    text = URLDecoder.decode(name, enc);
		} catch (UnsupportedEncodingException e) {
		    throw new EmSystemException("errkey.encodingexception.10001","Encoding failed", e);
		}

		System.out.println("Parsing:"+text );
		String[] atrs = Util.parse(text, "|", true, false, false, false);
		WebCommand cmd= new WebCommand();
		for (int i=0; i< atrs.length; ++i ) {
			String[] atr = Util.parse(atrs[i],"=");
			// Segments without "=" carry no value and are skipped.
			if (atr.length < 2) {
				continue;
			}
			String atrName = atr[0];
			String atrVal = atr[1];
			cmd.add(atrName,atrVal);
		}
		
		return cmd;
	}
	
	
}
