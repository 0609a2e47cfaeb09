package com.melnenix.spendmanager.components.cube.database.cubebuilder;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.StringWriter;

/**
 * The utils for the reading and writing file
 * 
 */
public class FileContentUtils {

  private FileContentUtils() {
  };

  /**
   * Loads file content and converts it to string instance
   * 
   * @param location the directory of the source file
   * @param filename the source filename
   * @return the input file content string
   */
  public static String loadFileContent(String location, String filename) {

    File file = new File(location, filename);

    return loadFileContent(file);
  }

  /**
   * Loads file content and convert it into string instance
   * 
   * @param f the source file
   * @return the conent of source file
   */
  public static String loadFileContent(File f) {

    // Lines are rejoined with the platform line separator, so the original line endings are not
    // preserved and a trailing newline is always added.
    StringWriter content = new StringWriter();
    BufferedWriter buf = new BufferedWriter(content);
    BufferedReader reader = null;
    try {
      InputStream is = new FileInputStream(f);

      // The file is always decoded as UTF-8 whatever the platform default.
      InputStreamReader isr = new InputStreamReader(is, "UTF-8");

      reader = new BufferedReader(isr);
      String buffer = null;
      while ((buffer = reader.readLine()) != null) {
        buf.write(buffer);
        buf.newLine();
      }
      // Closing the writer flushes the buffered text into the StringWriter before its content is
      // read.
      buf.close();

    } catch (IOException e) {
      // I/O errors, including a missing file, are rethrown unchecked.
      throw new RuntimeException(e);
    } finally {
      if (reader != null) {
        try {
          reader.close();
        } catch (Exception ignore) {
        }
      }
    }
    return content.toString();
  }

  /**
   * Loads file contents and converts it to string instance
   * 
   * @param filename the source filename
   * @return the string representation of source file content
   */
  public static String loadFileContent(String filename) {
    return loadFileContent(new File(filename));
  }

  /**
   * Saves string into file
   * 
   * @param filename the destination filename
   * @param content  the string representation to save in destination file
   */
  public static void saveFileContent(String filename, String content) {
    // Content is written line by line, so line endings become the platform separator and a newline
    // is added after the last line.
    StringReader reader = new StringReader(content);
    BufferedReader bufReader = new BufferedReader(reader);
    BufferedWriter writer = null;

    try {
      OutputStream os = new FileOutputStream(filename);

      // The file is always written as UTF-8.
      OutputStreamWriter osw = new OutputStreamWriter(os, "UTF-8");

      writer = new BufferedWriter(osw);
      String line = null;
      while ((line = bufReader.readLine()) != null) {
        writer.write(line);
        writer.newLine();
      }
    } catch (IOException e) {
      throw new RuntimeException(e);
    } finally {
      if (writer != null) {
        try {
          // Flush and close errors are swallowed, so a failure while writing the final bytes goes
          // unreported.
          writer.flush();
          writer.close();
        } catch (Exception ignore) {
        }
      }
    }
  }
}
