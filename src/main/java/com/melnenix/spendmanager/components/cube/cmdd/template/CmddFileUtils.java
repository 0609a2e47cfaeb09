/*
 * Reads a cube's metadata file into a string decoded as UTF-8. The file is found under the root
 * directory, then the cube name, then the file name, and the file name defaults to cube.cmdd.
 */
package com.melnenix.spendmanager.components.cube.cmdd.template;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;

/**
 * File utils to work with cube cmdd file - load cmdd file to memory. 
 * 
 */
class CmddFileUtils {
    public static final String DEFAULT_CUBE_METADATA_FILENAME = "cube.cmdd";

    public static String readCmddFileToString(String feedRootDir, String cubeName) {
        return readCmddFileToString(feedRootDir, cubeName, DEFAULT_CUBE_METADATA_FILENAME);
    }

    public static String readCmddFileToString(String feedRootDir, String cubeName, String cmddFilename) {
        String cubeDataDir = FilenameUtils.concat(feedRootDir,cubeName);
        // For example, root "/feeds" and cube "sales" give "/feeds/sales/cube.cmdd" on Unix;
        // concat also normalizes separators.
        String filename = FilenameUtils.concat(cubeDataDir,cmddFilename);

        String cmdd = null;
        File file;
        try {
            file = new File(filename);
            cmdd = FileUtils.readFileToString(file, "UTF-8");
        }
        catch (IOException e) {
            // Read failures become unchecked, naming the cube and keeping the cause.
            throw new RuntimeException("Failed to load cmdd for cube with cubeName='"+cubeName+"' : ", e);
        }

        return cmdd;
    }

}
