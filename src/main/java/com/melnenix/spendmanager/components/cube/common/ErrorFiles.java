package com.melnenix.spendmanager.components.cube.common;

import com.melnenix.spendmanager.framework.errorfile.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The error files a job wrote into its error directory: whether there are any, and their urls.
 * 
 */
public class ErrorFiles {

    private ErrorFiles() {
        //completely static
    }

    /**
     * Checks whether the error directory holds at least one file.
     * 
     * @param errorPath the error directory of the job
     * @return true if an error file exists, otherwise false
     */
    public static boolean exists(final String errorPath) {
        // Only regular files count. A directory holding just subdirectories gives false.
        return listErrorFiles(errorPath).size() > 0;
    }

    /**
     * Gets the urls of the files in the error directory, sorted by file name.
     * 
     * @param errorPath the error directory of the job
     * @return the urls, empty when the directory is missing or holds no file
     */
    public static List<String> getErrorFileUrls(final String errorPath) {
        List<String> urls = new ArrayList<String>();
        for (File f : listErrorFiles(errorPath)) {
            urls.add(FileUtils.formatAsUrl(f));
        }
        return urls;
    }

    private static List<File> listErrorFiles(final String errorPath) {
        List<File> errorFiles = new ArrayList<File>();
        if (errorPath == null) {
            return errorFiles;
        }

        // listFiles gives null when the path is missing, is not a directory or cannot be read.
        // Each of these gives an empty list.
        File[] files = new File(errorPath).listFiles();
        if (files != null) {
            // File orders by path name, with case handling that depends on the platform.
            Arrays.sort(files);
            for (File f : files) {
                if (f.isFile()) {
                    errorFiles.add(f);
                }
            }
        }
        return errorFiles;
    }
}
