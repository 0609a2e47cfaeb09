package com.melnenix.cubesetup.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/** 
 * This class is the Main class of the cube De modifier utility.
 *
 */
public class CubeDeModifierMain {
	/**
	 *  The null check will fail if db.properties is not found
	 *  otherwise for all valid executions it will get executed
	 */
	public static void main (String [] args){
		
		try{
			// When db.properties is absent, nothing runs and nothing is printed.
			InputStream in = CubeDeModifierMain.class.getResourceAsStream("/db.properties");
			if (in != null) {
				Properties properties = new Properties();
				properties.load(in);

				// Credentials come from JVM system properties, not db.properties; they may be null
				// here since this entry point does not check them.
				String userName = System.getProperty("userName");
				String password = System.getProperty("password");

				String url = getProperty("cubeDatabaseUrl", properties);
				String cubeName = getProperty("cubeName",properties);
				
				Cube cube = new Cube();
				cube.setName(cubeName);
				cube.setUser(userName);
				cube.setPassword(password);
				cube.setUrl(url);

				System.out.println("Generating scripts for " + cube.getName());
				cube.generateScriptToDemodify();
				System.out.println("Scripts are generated successfully for "+cube.getName());
			}
		}catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * The method gives the value of a property from db.properties 
	 * throws exception if the property is not set/empty
	 * @param name : property name
	 * @return value : property value
	 */
	private static String getProperty(String name, Properties properties){
		String value = properties.getProperty(name);

		if (value == null || value.trim().equals("")){
			// Unchecked, so it escapes main, which only catches IOException.
			throw new RuntimeException("Required property "+ name +" is not set. Please check db.properties file");
		}
		return value;
	}
}
