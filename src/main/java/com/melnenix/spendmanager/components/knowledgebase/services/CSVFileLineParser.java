/*
 * Splits each line of a text file into trimmed column values, honouring a quote qualifier and an
 * optional custom delimiter. getNextLine first counts the columns to size the array, then
 * populateColumnValueArray peels one field at a time off the line and recurses on the rest. Both
 * passes find delimiters through StringUtility.locateFirstDelimiter, and close releases the
 * reader.
 */
package com.melnenix.spendmanager.components.knowledgebase.services;

import com.fendano.Utility.StringUtility;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.List;

/**
 * Reads a delimited file line by line and splits each line into column values.
 */
public class CSVFileLineParser {
	List header;
	String[] currentLineArray;
	BufferedReader bufferdReader;
	String escapeChar;
	/**
	 * By default fields may be wrapped in double quotes and are separated by commas; only the
	 * first constructor supplies another delimiter.
	 */
	String qualifier="\"";
	String delim=",";
	
	public CSVFileLineParser(String filePath,String delimiter) throws FileNotFoundException
	{
		delim=delimiter;
		bufferdReader= new BufferedReader(new FileReader(filePath));
	
	}
	public CSVFileLineParser(String filePath) throws FileNotFoundException
	{	
		bufferdReader=new BufferedReader(new FileReader(filePath));
	}

	/**
	 * Releases the underlying file.
	 */
	public void close() throws IOException
	{
		bufferdReader.close();
	}

	
	/**
	 * Returns the column values of the next line, or null at end of file.
	 */
	public String[] getNextLine() throws IOException
	{
		String nextLine=bufferdReader.readLine();
		// Reset first so that end of file returns null instead of the previous line's values.
		currentLineArray=null;
		int columnCount=0;
		if(nextLine!=null){
			columnCount=getColumnCount(nextLine);
			currentLineArray=new String[columnCount];
			populateColumnValueArray(nextLine,currentLineArray,0);	
		
		}
		return currentLineArray;
		
	}
	
	private void populateColumnValueArray(String curLine,String []temp,int count)
	{
	   String firstToken=null;
	   int commaIndex=0;
	   String remainderOfLine=null;
	   commaIndex=StringUtility.locateFirstDelimiter(escapeChar, qualifier, delim, curLine);
	   if(commaIndex>-1){
		   firstToken=curLine.substring(0,commaIndex).trim();
		   // For a whitespace delimiter such as a tab, the remainder is left untrimmed, because
		   // trimming would swallow the following delimiters and lose empty columns.
		   if(delim.trim().equals(""))
		   {
			   remainderOfLine=curLine.substring(commaIndex+delim.length());
		   }
		   else{
		   remainderOfLine=curLine.substring(commaIndex+delim.length()).trim();
		   }
	   }
	   else 
	   {
		   firstToken=curLine;
	   }
	   
	   firstToken=StringUtility.cleanupQuotes(escapeChar, qualifier, firstToken);
	   temp[count++]=firstToken;
	   // Recursion stops when no delimiter remains or when the array, sized by getColumnCount, is
	   // full; for 'x,y,z' three calls fill [x, y, z].
	   if(remainderOfLine!=null  && count<temp.length)
		   populateColumnValueArray(remainderOfLine,temp,count);
		
	}
	
	private int getColumnCount(String curLine){
		String remainderOfLine=curLine;
		int field=0;
		int commaIndex=0;
		while(commaIndex!=-1)
		{
			commaIndex=StringUtility.locateFirstDelimiter(escapeChar, qualifier, delim, remainderOfLine);
			if(commaIndex>-1){
			
			if(delim.trim().equals(""))
			{
				remainderOfLine=remainderOfLine.substring(commaIndex+1);
			}
			else{
			remainderOfLine=remainderOfLine.substring(commaIndex+1).trim();
			}
			}
			// Counts one field per delimiter found plus one for the final piece, so a line with no
			// delimiter, even an empty line, has one column.
			field++;	   
		}
		return field;
		
	}	

	
}
