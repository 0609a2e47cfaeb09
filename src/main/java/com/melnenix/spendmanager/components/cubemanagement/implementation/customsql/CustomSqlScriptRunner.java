/*
 * Runs a cube's custom SQL script through the mysql command-line client. executeSQLScript builds
 * the script and status file paths from the root directory, the cube's feed directory and the job
 * id, decodes the stored cube password and writes it to a temporary option file, then launches the
 * client with connection options from the cube database info. The option file is deleted once the
 * run ends, whether it succeeded or threw, and outFile is set only after the command returns
 * without an exception.
 */
package com.melnenix.spendmanager.components.cubemanagement.implementation.customsql;

import com.fendano.Utility.EPASSConfig;
import com.fendano.Utility.Exception.EPASSApplicationException;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeConfiguration;
import com.melnenix.spendmanager.components.cube.spi.services.ConfigurationService;
import com.melnenix.spendmanager.components.cube.spi.services.ConfigurationServiceProvider;
import com.melnenix.spendmanager.components.cube.spi.services.DatabaseInfo;
import com.melnenix.spendmanager.framework.security.EncryptedPasswordProvider;
import com.melnenix.spendmanager.framework.security.EncryptionManager;
import com.melnenix.spendmanager.utility.SystemCommandExecutor;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class CustomSqlScriptRunner
{
	// Const
	private static final String ERROR_DIRECTORY= "Error";
	// command related
	private static final String CMD_SQL_RUN = "mysql";
	/**
	 * Each option is joined to its value with no space, so a host of dbhost becomes the argument
	 * -hdbhost.
	 */
	private static final String OPT_HOST = "-h";
	private static final String OPT_PORT = "-P";
	private static final String OPT_DB = "-D";
	private static final String OPT_USER = "-u";
	private static final String OPT_PASSWORD = "-p";
	private static final String OPT_INPUT_FILE = "--execute=source ";
	/**
	 * The client reads the password from this file; mysql expects this option first, which is why
	 * the command places it right after the program.
	 */
	private static final String OPT_DEFAULTS_FILE = "--defaults-extra-file=";
	//Error msgs & Exceptions
	private static final String EXCEP_CUSTOMSQL_FAILED = "Custom SQL execution failed due to exception: ";
	private static final String FILE_PATH_SERPRATOR = File.separator;
	

	//Result Files
	private File errFile = null;
	private File outFile = null;
	
	/**
	 * Runs the custom SQL script against the cube database using the mysql client.
	 * @param customSqlFileName
	 * @param customDirectory
	 * @param cubeConfig
	 * @param jobId
	 * @throws EPASSApplicationException
	 */
	public void executeSQLScript( 
			 String customSqlFileName,
			 String customDirectory,
			 CubeConfiguration cubeConfig,
			 String jobId		 
	) throws EPASSApplicationException
	{
		File optionFile = null;
		try
		{
			//Initialze the parameters
			String feedDir = cubeConfig.getFeedDirectory();
			ConfigurationService cfgService = ConfigurationServiceProvider.getConfigurationService();
			DatabaseInfo cubeDbInfo = cubeConfig.getCubeDatabaseInfo();
			String cubeServer = cubeDbInfo.getHost();
			String cubeDbName = cubeDbInfo.getDatabase();
			String cubeUser = cubeDbInfo.getUser();
			String encodedCubePassword = cubeDbInfo.getPassword();
			
            EncryptedPasswordProvider passwordProvider = EncryptionManager.getInstance().getPasswordProvider();
            // The password is decoded here and written to a private option file for the client, so it
            // stays out of the process arguments.
            String cubePassword = passwordProvider.decodePassword(encodedCubePassword);

			
			
			String strRootDirectory = cfgService.getRootDirectory();
			// Root and feed directory are joined with no separator, so the root must end in one;
			// with root /data/, feed directory feedA, job id 42 and / as separator, the status
			// file is /data/feedA/Error/42/Custom_Sql_Status.csv.
			String feedPath = strRootDirectory + feedDir + File.separator;
			String customFilePath = feedPath + customDirectory + File.separator;
			String errorDirectory = feedPath + ERROR_DIRECTORY + File.separator;
			String sqlInputFile = customFilePath + customSqlFileName;
			String sqlOutputFile = errorDirectory + jobId +
				FILE_PATH_SERPRATOR + "Custom_Sql_Status.csv";
			//Preparing Variables
			String mySqlLocation = EPASSConfig.getInstance().getProperty(
					"epass.sa.mysql.location.for.run.sql.job");
			// The configured mysql location is prefixed straight onto mysql, so a directory there
			// must end with a separator.
			optionFile = writeClientOptionFile(cubePassword);
			//Executing Commands
			String[] command ={
					mySqlLocation + CMD_SQL_RUN,
					OPT_DEFAULTS_FILE + optionFile.getAbsolutePath(),
					OPT_HOST + cubeServer,
					OPT_PORT + cubeDbInfo.getPort(),
					OPT_DB + cubeDbName,
					OPT_USER + cubeUser,
					OPT_INPUT_FILE + sqlInputFile};
			//Executing the custom SQL script
			SystemCommandExecutor.executeSystemCommand(command,sqlOutputFile);
			// Initializing out file
			outFile = new File(sqlOutputFile);
		}

		catch (FileNotFoundException ex)
		{	
			throw new EPASSApplicationException(EXCEP_CUSTOMSQL_FAILED,null,ex);	
		} 
		catch (InterruptedException ex)
		{	
			throw new EPASSApplicationException(EXCEP_CUSTOMSQL_FAILED,null,ex);	
		} 
		catch (IOException ex)
		{
			throw new EPASSApplicationException(EXCEP_CUSTOMSQL_FAILED,null,ex);	
		} 
		finally
		{
			// Removes the temporary password file after every run, including one that ended in an
			// exception.
			if (optionFile != null)
			{
				optionFile.delete();
			}
		}
	}

	/**
	 * Permissions are first cleared for everyone and then granted back to the owner only, leaving
	 * the file readable and writable by its owner alone. The password is written in double quotes
	 * under a [client] section; backslashes are escaped first so those added for quotes are not
	 * doubled, e.g. a"b is written as "a\"b".
	 */
	private static File writeClientOptionFile(String password) throws IOException
	{
		File optionFile = File.createTempFile("mysqlclient", ".cnf");
		optionFile.setReadable(false, false);
		optionFile.setWritable(false, false);
		optionFile.setReadable(true, true);
		optionFile.setWritable(true, true);
		FileWriter writer = new FileWriter(optionFile, false);
		try
		{
			writer.write("[client]\npassword=\""
					+ password.replace("\\", "\\\\").replace("\"", "\\\"").replace("'", "\\'") + "\"\n");
		}
		finally
		{
			writer.close();
		}
		return optionFile;
	}

	/**
	 * @param args
	 */public static void main(String[] args)
	 {
		 // Starts the client directly, then copies its standard output and afterwards its error
		 // output both to the console and to a status file.
		 String[] command2 ={"Y:/MySQL/MySQL Server 5.0/bin/mysql","-hlocalhost","-DCustomSqlCheck","-usa","-pPASSWORD_PLACEHOLDER","--execute=source C:/customSql.sql"};
		 String sqlOutputFile = "C:/Custom_Sql_Status.csv";
		 
		 ProcessBuilder pb = new ProcessBuilder(command2);
		 try
		 {
			 Process process = pb.start();
			 InputStream is = process.getInputStream();
			 InputStreamReader isr = new InputStreamReader(is);
			 BufferedReader br = new BufferedReader(isr);
			 String line =null;
			 FileWriter fileWriter = new FileWriter(sqlOutputFile,false);
			 while((line = br.readLine() ) != null) {
				 System.out.println(line+"\n");
				 fileWriter.write(line+"\n");
				 
			 }
			 // copy the error stream as well
			 isr = new InputStreamReader(process.getErrorStream());
			 br = new BufferedReader(isr);
			 line =null;
			 while((line = br.readLine() ) != null) {
				 System.out.println(line+"\n");
				 fileWriter.write(line+"\n");
				 
			 }
			fileWriter.close();


		 }
		 catch (IOException ioX)
		 {
			 System.out.println(ioX.getMessage());
		 }

	 }

	 public File getErrFile()
	 {
		 return errFile;
	 }
	 
	 /**
	  * Null until executeSQLScript completes without an exception; after that, the status file the
	  * client output was sent to.
	  */
	 public File getOutFile()
	 {
		 return outFile;
	 }
	
}
