package com.melnenix.cubesetup.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/** 
 * This class is the Main class of the cube setup Modifier utility.
 *
 */
public class CubeModifierMain {
	/**
	 *  The null check will fail if the system variables are not set
	 *  otherwise for all valid executions it will get executed
	 */
	public static void main (String [] args){
		
		
		try{
			// Exits with status 0 even on a usage error.
			if(isEmpty(System.getProperty("userName")) || isEmpty(System.getProperty("password"))){
				System.out.println("The sytax of the command that you have entered is not correct.");
				System.out.println("\nThe correct syntax is \n\n>genCubeUpgradeScript <username> <password>\n");
				System.exit(0);
			}

			InputStream in = CubeModifierMain.class.getResourceAsStream("/db.properties");
			if (in != null) {
				Properties properties = new Properties();
				properties.load(in);
				//Read the Username and Password from the system properties
				String userName = System.getProperty("userName");
				String password = System.getProperty("password");

				//The expmapUrl is the DB URL which is used to read 
				//the cube details from
				String url = properties.getProperty("expmapUrl");
				
				// One script generation per cube; an unchecked exception from any cube ends the
				// loop for the rest.
				Cube [] cubes = new CubeDAO(userName, password, url).getCubes();
				
				for( Cube cube : cubes) {
					System.out.println("Generating scripts for " + cube.getName());
					cube.generateScriptToUpgrade();
					System.out.println("Scripts are generated successfully for "+cube.getName());
				}
			}
		}catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Return boolean value if string is empty or null 
	 * @param value
	 * @return true if the value is null or empty
	 */
	private static boolean isEmpty(String value) {
		return (value == null || value.length() == 0);
	}
}
