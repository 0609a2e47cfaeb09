/*
 * Describes one command-line parameter: its name, whether usage shows it with a "-", whether the
 * following argument is taken as its value, whether it may be omitted, and optional doc text.
 */
package com.dorsavik.util;

public class CLIParameterMetadata {
   private String ivName;
   private boolean ivFlag = false;
   private boolean ivArgument = false;
   private boolean ivOptional = false;
   private String ivDoc;

   public CLIParameterMetadata(String name, boolean flag, boolean argument, boolean optional) {
      ivName = name;
      ivFlag = flag;
      ivArgument = argument;
      ivOptional = optional;
   }

   /**
    * A null doc leaves the parameter out of the documentation lines of the usage text.
    */
   public CLIParameterMetadata(String name, boolean flag, boolean argument, boolean optional, String doc) {
      this(name, flag, argument, optional);
      ivDoc = doc;
   }

   public String getName() {
      return ivName;
   }
   
   public boolean getIsFlag() {
      return ivFlag;
   }

   public boolean getIsArgument() {
      return ivArgument;
   }

   public boolean getIsOptional() {
      return ivOptional;
   }

   public String getDoc() {
      return ivDoc;
   }
}
