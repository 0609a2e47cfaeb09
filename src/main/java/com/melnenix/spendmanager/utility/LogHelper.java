/*
 * Builds log text: entry and exit markers around a method name, a full stack trace as one string,
 * and a class name without its package. It keeps no state beyond the single instance, created
 * eagerly and returned by getInstance.
 */
package com.melnenix.spendmanager.utility;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintWriter;

public class LogHelper {
  private static LogHelper single = new LogHelper();

  private LogHelper() {
  }

  public static LogHelper getInstance() {
    return single;
  }

  /**
   * 记录开始记录日志。
   * 
   * @param methodName 方法名。
   * @return methodName()__IN。
   */
  public String entry(String methodName) {
    StringBuffer bf = new StringBuffer();
    bf.append(methodName);
    bf.append("()__IN");
    return bf.toString();
  }

  /**
   * 记录结束记录日志。
   * 
   * @param methodName 方法名。
   * @return methodName()__OUT。
   */
  public String exit(String methodName) {
    StringBuffer bf = new StringBuffer();
    bf.append(methodName);
    bf.append("()__OUT");
    return bf.toString();
  }

  public String getStackTrace(Throwable e) {
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    PrintWriter writer = new PrintWriter(bytes, true);
    // printStackTrace writes through println, so auto-flush pushes every line into the byte buffer
    // before it is read.
    e.printStackTrace(writer);
    // The bytes are turned back into text with the platform default charset.
    String trace = bytes.toString();
    try {
      writer.close();
      bytes.close();
    }
    catch (IOException ex) {
      // ignore
    }
    return trace;
  }

  /**
   * 取最后一个“.”之后的部分（不含包名的类名）。
   * 
   * @param fullName 完整名称。
   * @return 简短名称。
   */
  public String getShortName(String fullName) {
    // With no dot, lastIndexOf gives -1 and the whole name is kept; for example a.b.Foo gives Foo.
    String shortName = fullName.substring(fullName.lastIndexOf('.') + 1);
    return shortName;
  }

}
