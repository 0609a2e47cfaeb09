/*
 * Writes timestamped error sections to a file named errorFileName inside an 'error' subdirectory
 * of the given path. The constructor opens the file once; logExceptions and logErrors each write a
 * banner with the time and a header, then their details, and flush. close must be called at the
 * end to release the file.
 */
package com.melnenix.spendmanager.components.knowledgebase.services;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Calendar;
import java.util.List;

public class ErrorLogger {
		  private FileWriter fos;
		  String errorFileName;
		  public ErrorLogger(String path,String errorFileName) throws IOException {
			this.errorFileName=errorFileName;
			// errorFileName must be set before this call, since getErrorFileWriter builds the file
			// path from it.
			fos = getErrorFileWriter(path);
		  }
		  
		 
		  public void logExceptions(String errorMessageHeader, Throwable e) throws IOException {
			  Throwable t = null;
			  String time = Calendar.getInstance().getTime().toString();
			  fos.write( "\n");
			  fos.write( "\n");
			  fos.write( "------------------------------------------------------------------------");
			  fos.write( "\n");
			  fos.write( "|" + time + "|");
			  fos.write( "\n");
			  fos.write(errorMessageHeader + " => " );
			  fos.write( "\n");
			  fos.write( "------------------------------------------------------------------------");
			  fos.write( "\n");
		
				// Walks the cause chain, writing each cause's message; e ends up as the deepest
				// cause, so only that throwable's stack trace is written below. A throwable with
				// no cause writes no message line, just its trace.
				while( (t = e.getCause()) != null )
				{
					e = t;
					fos.write(e.getMessage()+"\n");
				}
				
				StringWriter sw = new StringWriter();
				PrintWriter pw = new PrintWriter(sw);
				e.printStackTrace(pw);
				fos.write(sw.toString());       
				
				fos.flush();
		  }
		  private FileWriter  getErrorFileWriter(String path) throws IOException
		  {
			
			  String errorDir=path+"/"+"error";
			  File file=new File(errorDir);
			  if(!file.exists())
			  {
				 file.mkdirs();
				  
			  }
			  FileWriter fos=null;
			  String namepath=errorDir+"/"+errorFileName;
			  File f=new File(namepath);
			
			  // FileWriter without the append flag truncates an existing file, so each new logger
			  // starts the file empty.
			  fos=new FileWriter(f);	
			  return fos;
		  }
		  
		  public  void logErrors(String header,List<String> errors) throws IOException
		  {
			  // An empty list writes nothing, not even the banner.
			  if(errors.size()>0)
			  { 
				  String time = Calendar.getInstance().getTime().toString();
				  fos.write( "\n");
				  fos.write( "\n");
				  fos.write( "------------------------------------------------------------------------");
				  fos.write( "\n");
				  fos.write( "|" + time + "|");
				  fos.write( "\n");
				  fos.write(header + " => " );
				  fos.write( "\n");
				  fos.write( "------------------------------------------------------------------------");
				  fos.write( "\n");
				  for(int i=0;i<errors.size();i++)
				  {
					  fos.write(errors.get(i));
					  fos.write( "\n");
				  }
				  fos.flush();
			  }
		  }
		  
		  public void close() throws IOException
		  {
			  fos.flush();
			  fos.close();
		  }
}
