/*
 * Writes the rows of a dimension's table to a CSV file at exportLocation, then the cube name, then
 * the dimension name with ".csv". exportDimensionData gets the cube name and data source from the
 * cube id, creates the folder if needed and checks that the file resolves inside it. It then gives
 * a PrintStream to the inner ExportDimensionQuery. That class runs "select *" through JdbcTemplate
 * and writes a header and one line per row in processRow. Any failure is logged and rethrown as
 * EPASSApplicationException under a single message key.
 */
package com.fendano.Framework.Grid.dataenrichment.dataaccess;

import com.fendano.Utility.EPASSConfig;
import com.fendano.Utility.Exception.EPASSApplicationException;
import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.DetailDimensionDbViewHelper;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.DataEnrichmentDaoHelper;
import com.melnenix.spendmanager.utility.SqlUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.sql.ResultSet;
import java.sql.SQLException;

import javax.sql.DataSource;

import org.apache.log4j.Logger;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.RowCountCallbackHandler;

public class ExportDimensionDBHelper
{
private static final Logger log = Logger.getLogger(ExportDimensionDBHelper.class);
    /**
     * Exports the dimension's data to a CSV file named dimensionName.csv,
     * placed in a folder named after the cube under the export location.
     * @param cubeId
     * @param dimensionName
     * @param exportLocation
     * @throws EPASSApplicationException
     */
    public void exportDimensionData( 
        String cubeId, 
        String dimensionName,
        String exportLocation)
    throws EPASSApplicationException
    {
		log.debug("In exportDimensionData method of ExportDimensionDBHelper ... start");		
		try
		{
		    // The formatted name is used twice: for the file name here and for the table lookup in
		    // ExportDimensionQuery.
		    dimensionName= SqlUtils.formatEntityForSQL(dimensionName);
			String cubeName = DataEnrichmentDaoHelper.getCubeName(cubeId);
			DataSource dataSource =DataEnrichmentDaoHelper.getCubeDataSource(cubeId);
			EPASSConfig config = EPASSConfig.getInstance();
			String filePath=exportLocation;
			String fileName=dimensionName+".csv";			
			if(filePath !=null){
			    filePath = filePath.trim();
			    // The cube name is appended with no separator, so exportLocation must already end
			    // with one. For example, "/exports/" and a cube name that formats to "Spend" give
			    // the folder "/exports/Spend".
			    filePath = filePath + SqlUtils.formatEntityForSQL(cubeName);  
			    File file = new File(filePath);
			    
			    if( !file.exists() ) 
			    {
			        file.mkdirs();
			    }
			}
			// When exportLocation is null, string concatenation gives the text "null" followed by
			// the separator, and no folder is created.
			filePath = filePath + File.separator;
			log.debug("filePath for Export Dimension/Training Set :: " + filePath);		
			String dbUser = config.getStringParameter("epass.sa.ddl.cube.admin.user");
			if(dbUser !=null )
			{	
			    dbUser = dbUser.trim();    
			}
			String dbPassword = config.getStringParameter("epass.sa.ddl.cube.admin.password");
			if(dbPassword != null)
			{
			    dbPassword = dbPassword.trim();
			}
               
			String namepath = filePath + fileName;
			
			File f = new File(namepath);		
			// Rejects a dimension name that resolves outside the folder, for example through "..".
			// The IOException is caught below and wrapped like every other failure.
			if (!isInsideFolder(new File(filePath), f))
			{
			    throw new IOException("Export file lies outside the export folder: " + fileName);
			}
			FileOutputStream fos = new FileOutputStream(f);
			
	        PrintStream pos = new PrintStream(fos);
	        ExportDimensionQuery mappingSqlQuery = new ExportDimensionQuery(dataSource);		
			mappingSqlQuery.exportDimension(dimensionName,pos,fos);
			// Closing the PrintStream flushes its buffered output into fos.
			pos.close();
			fos.close();
		}
		catch (Exception exportDimensionException)
		{
		    log.error("err.dataenrich.failed.to.export.dimension.data",exportDimensionException);
		    
			throw new EPASSApplicationException("err.dataenrich.failed.to.export.dimension.data",null,exportDimensionException);
		}
	
		log.debug("In exportDimensionData method ... end");
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the prefix test. The trailing
     * separator stops folder "/a/b" from matching a file such as "/a/bc/x.csv".
     */
    private static boolean isInsideFolder(File folder, File file) throws IOException
    {
        String folderPath = folder.getCanonicalPath();
        if (!folderPath.endsWith(File.separator))
        {
            folderPath = folderPath + File.separator;
        }
        return file.getCanonicalPath().startsWith(folderPath);
    }

    
      /**
       * RowCountCallbackHandler reads the column names from the result set metadata on the first
       * row. It then calls processRow with a 0-based row number, which is why getColumnNames works
       * below.
       */
      private class ExportDimensionQuery extends RowCountCallbackHandler
        {

    		/**
    		 * Stays 0 until the first row sets it, so the value loop below depends on the header
    		 * step running first.
    		 */
    		private int columnCnt=0;
    		PrintStream pos=null;
    		FileOutputStream fos = null;
    		JdbcTemplate jdbcTemplate ;
    		
    	    ExportDimensionQuery(DataSource ds) 
    		{
    			this.jdbcTemplate = new JdbcTemplate(ds);
    			
    		}
    	 
    		
               public void exportDimension(String dimensionName,PrintStream _pos,FileOutputStream _fos)
               { 	
            	   this.pos = _pos;
            	   this.fos = _fos;
            	   // This handler is passed as the callback, so processRow runs once per row. An
            	   // empty table writes nothing, not even the header line.
            	   this.jdbcTemplate.query("select * from "+DetailDimensionDbViewHelper.getTableNameFromDimensionName(dimensionName), this);
               }
           

               @Override
               public void processRow(ResultSet rs, int rowNumber) throws SQLException
               {  
	            	  
				   // The header is written only once, before the data of row 0. Each name is
				   // followed by a comma, and the last one by a newline.
				   if(rowNumber == 0)
				   {
					   String[] cols = getColumnNames();
					   columnCnt = cols.length;
					   for(int count = 0;count < columnCnt; count++){
						   pos.print(cols[count]+(count != columnCnt-1 ?","  : "\n"));
					   }
					   
				   }
				   String strVal = "" ;
				   // JDBC columns are numbered from 1, so the loop runs from 1 to columnCnt
				   // inclusive.
				   for (int count=1;count<=columnCnt;count++){
					   strVal = rs.getString(count);
					   if(strVal != null)
					   {
						   // Doubles every quote, then wraps the value in quotes. For a"b, the
						   // quote at index 1 is duplicated to give a""b, and index moves to 3,
						   // past both quotes, so the loop ends. The result is "a""b". A value
						   // with quotes is always wrapped, whether or not it has commas.
						   if(strVal.indexOf("\"") != -1){ //Replace " with "" if string contains "
						    	int index = 0;
						    	while (strVal.indexOf("\"",index) != -1) {
								    index = strVal.indexOf("\"",index);
								    strVal = strVal.substring(0,index) + "\"" + strVal.substring(index);
								    index += 2;
								}
						    	strVal = "\""+strVal+"\"";
					      } else {
							   	// A value with commas but no quotes is only wrapped, so x,y
							   	// becomes "x,y".
							   	if(strVal.indexOf(",") != -1){ //check if string contains , and in that case enclose string with quotes 
							   		strVal = "\""+strVal+"\"";
							   	}
							   }
						   pos.print(strVal+(count!=columnCnt ? "," : "\n"));
					   }
					   else
					   {
						   // A SQL NULL is written as an empty field, keeping the column count of
						   // the line the same.
						   pos.print(""+(count!=columnCnt ? "," : "\n") );
					   }
				   }
               	
               	
               }
        }   
    
}
