package com.melnenix.spendmanager.framework.errorfile;

import java.io.File;
import java.net.URI;
import java.net.URL;

public class
FileUtils
{
    private
    FileUtils()
    {
        // prevent instantiation
    }

    /**
     * Returns the external form of the url given the filename.
     *
     * @param filename of the file for which the url is to be returned.
     */
    public static String
    formatAsUrl(String filename)
    {
        String urlInExternalForm = null;
        try
        {
            // A null filename returns null rather than throwing.
            if ( filename != null )
            {
                File file = new File(filename);
                urlInExternalForm = formatAsUrl(file);
            }
            return urlInExternalForm;
        }
        catch (Exception e)
        {
            // Any conversion failure becomes an unchecked exception naming the filename.
            throw new RuntimeException(
                        "Failed to convert filename: '" + filename + "' to url: ", e);
        }
    }

    /**
     * Returns the external form of the url given the file.
     *
     * @param file file to get the url for.
     */
    public static String
    formatAsUrl(File file)
    {
        String urlInExternalForm = null;
        try
        {
            if ( file != null )
            {
                // Converting through URI escapes characters such as spaces in the path.
                URI uri = file.toURI();
                URL url = uri.toURL();
                urlInExternalForm = url.toExternalForm();
            }
            return urlInExternalForm;
        }
        catch (Exception e)
        {
            // file is non-null here because a null file never reaches the conversion.
            throw new RuntimeException(
                        "Failed to convert file: '" + file.getAbsolutePath() + "' to url: ", e);
        }
    }
}
