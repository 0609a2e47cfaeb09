package com.melnenix.spendmanager.framework.errorfile;

import com.melnenix.spendmanager.utility.FileDirectoryHelper;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.apache.log4j.Logger;

public class ErrorFileWriter {
	private final static Logger logger = Logger.getLogger(ErrorFileWriter.class);
	
	private String errorFile = null;

	/**
	 * Constructor.
	 * Note: 
	 *        Error file will not be created until a message is written to 
	 *        the file.
	 * @param errorType
	 *        type of error
	 */
	public 
	ErrorFileWriter(String fullErrorPath, String fileName, String errorType)
	{
		// Only the path is computed here; the file is created by the first write.
		errorFile = getErrorFile(fullErrorPath, fileName, errorType);
	}

	/**
	 * Write a message to the error file
	 * @param msg
	 * @throws DataOutputException
	 *         thrown if there are errors when writting to the file
	 */
	public void 
	writeMessage(String msg) throws DataOutputException
	{
		output(msg);
	}


	/**
	 * Get the error file name
	 * @return error file name
	 */
	public String 
	getErrorFile()
	{
		return errorFile;
	}

	/**
	 * Get error file url
	 * @return error file url
	 */
	public String 
	getErrorFileUrl()
	{
		String errorFileUrl = FileUtils.formatAsUrl(errorFile);
		return errorFileUrl;
	}
	
	/**
	 * Write message to file
	 * @throws DataOutputException
	 *         thrown if an IOException occurs
	 */
	private void 
	output(String msg)  throws DataOutputException
	{
		try
		{
			BufferedWriter bw = null;
			try
			{
				boolean append = true;
				// The file is opened in append mode and closed on every message, so each call adds
				// one line and nothing stays open between writes.
				bw = getWriter(errorFile, append);
				print(bw, msg);
			}
			finally
			{
				if (bw != null)
				{
					try
					{
						// A close failure is only logged so it does not hide an exception from the
						// write.
						bw.close();
					}
					catch (Exception logOnly)
					{
						logger.error("Failed to close error file writer: ", logOnly);
					}
				}
			}
		}
		catch (IOException ioe)
		{
			logger.error(ioe.getMessage(), ioe);
			throw new DataOutputException("Failed to write message into file: ", ioe);
		}
	}

	private BufferedWriter getWriter(String in, boolean append) throws IOException
	{
		FileWriter fr = new FileWriter(in, append);
		BufferedWriter bw = new BufferedWriter(fr);
		return bw;
	}

	private void print(BufferedWriter bw, String line) throws IOException 
	{
		bw.write(line);
		// Lines always end with CRLF, whatever the platform line separator.
		bw.write("\r\n");
		bw.flush();
	}
	
    private static 
	final String getErrorFile(String fullErrorPath, String fileName, String errorType) 
    {
        String errorDirPath = fullErrorPath;

        StringBuffer buf = new StringBuffer();
        buf.append(fileName);
        buf.append("___");
        buf.append(errorType);
        buf.append(".");
        buf.append(FileDirectoryHelper.EXT);

        String errorFileName = buf.toString();

        // The path is made absolute against the current working directory when the error directory
        // is relative.
        File f = new File(errorDirPath, errorFileName);
        return f.getAbsolutePath();
    }
}
