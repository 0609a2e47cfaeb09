/*
 * Loads the controldbValidation.properties classpath resource once, when the class initializes,
 * into one shared instance, and getProperty serves lookups from it, throwing
 * PropertyNotFoundException for a null or empty key, a missing key or an empty value.
 */
package com.melnenix.controldb.validation;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class PropertiesConf 
{	
    private static PropertiesConf conf = new PropertiesConf();
    private Properties properties;

    private PropertiesConf(){
	this.properties=new Properties();
	init();
    }
	
    private void init(){  
        InputStream in = AbstractValidationUtility.class.getResourceAsStream("/controldbValidation.properties");
        try {
            // On an IOException the error only goes to standard error, so the set stays empty and
            // each later lookup reports its key as not found.
            properties.load(in);
        } catch (IOException e) {
            System.err.println(e);
        }
    }
	
    public static String getProperty(String key) 
        throws PropertyNotFoundException{
    	
        String val = "";
        if(key != null && !"".equalsIgnoreCase(key)){
            val = conf.properties.getProperty(key);
            if (val == null){
                throw new PropertyNotFoundException("Key " + key + " not found.");
            }
            if("".equalsIgnoreCase(val)){
                throw new PropertyNotFoundException("value for " + key + " is blank.");
            }
            return val;
        } else {
        	throw new PropertyNotFoundException("Key " + key + " is not valid.");
        }
    }
}
