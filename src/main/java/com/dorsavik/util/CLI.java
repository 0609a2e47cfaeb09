/*
 * Parses command-line arguments of the form "-Name" or "-Name value" against a CLIMetadata
 * description, and collects one CLIParameter per recognised name. parseArgs walks the array once
 * and reports each problem to the supplied ErrorCollector and the logger without stopping. It then
 * checks that every non-optional parameter appeared. Callers read parsed parameters back by name
 * through getParameter; main shows the full flow, printing the collected errors and the usage
 * text.
 */
package com.dorsavik.util;

import com.dorsavik.expensemap.framework.logger.ClassLogger;
import com.dorsavik.expensemap.framework.util.ErrorCollector;

public class CLI {
   private CLIMetadata ivMeta;
   /**
    * Parsed parameters, keyed by name without the leading "-", in first-seen order.
    */
   private HashVector<String, CLIParameter> ivParams = new HashVector<String, CLIParameter>();
   /**
    * Used only by main; parseArgs reports to the collector it is given.
    */
   private static ErrorCollector errorCollector = new ErrorCollector();
   private static ClassLogger logger = ClassLogger.getInstance(CLI.class);
   
   public CLI(CLIMetadata meta) {
      ivMeta = meta;
   }

   /**
    * A repeated flag reuses its CLIParameter and appends another value, so "-Table T1 -Table T2"
    * yields one Table parameter with the values T1 and T2. A flag whose metadata takes no argument
    * is only recorded as present.
    */
   public void parseArgs(String[] args, ErrorCollector errorCollector) {
      for (int index=0; index<args.length; index++) {
         String flag = args[index];
         // A stray word is reported and skipped, and parsing carries on with the next element.
         if (!flag.startsWith("-")) {
            logger.error("parseArgs", "Expected flag but found:\"" + args[index] +"\"", null);
            errorCollector.addError("Expected flag but found:\"" + args[index] +"\"");
         } else {
            String paramName = flag.substring(1);
            CLIParameterMetadata paramMeta = getMeta().getParameterMetadata(paramName);
            if (paramMeta == null) {
               logger.error("parseArgs", "Flag not recognized:" + flag, null);
               errorCollector.addError("Flag not recognized:" + flag);
            } else {
               CLIParameter param = getParameter(paramName);
               if (param == null) {
                  param = new CLIParameter(paramMeta);
                  addParameter(param);
               }
               if (paramMeta.getIsArgument()) {
                  // The next argument is taken as the value; a trailing flag that expects an
                  // argument is recorded as an error.
                  index += 1;
                  if (index < args.length) {
                     // The value is taken as-is even when it begins with "-", so "-Table
                     // -ToUserName" stores "-ToUserName" as the Table value.
                     param.addValue(args[index]);
                  } else {
                     logger.error("parseArgs", "Expected value for flag:" + flag, null);
                     errorCollector.addError("Expected value for flag:" + flag);
                  }
               }
            }
         }
      }
      // Runs after the whole array is read, so a required flag may appear anywhere; leaving out
      // -Table, for example, adds "Expected flag not found:-Table".
      for (int metaIndex=0; metaIndex<getMeta().getParameterMetadataCount(); metaIndex++) {
         CLIParameterMetadata paramMeta = getMeta().getParameterMetadataAt(metaIndex);
         if (!paramMeta.getIsOptional()) {
            if (getParameter(paramMeta.getName()) == null) {
               logger.error("parseArgs", "Expected flag not found:-" + paramMeta.getName(), null);
               errorCollector.addError("Expected flag not found:-" + paramMeta.getName());
            }
         }
      }
   }

   public CLIMetadata getMeta() {
      return ivMeta;
   }

   /**
    * Returns null when the flag was not given.
    */
   public CLIParameter getParameter(String name) {
      return ivParams.get(name);
   }

   public int getParameterCount() {
      return ivParams.size();
   }
   
   private void addParameter(CLIParameter param) {
      ivParams.put(param.getMeta().getName(), param);
   }

   /**
    * Declares seven required flags, each taking a value. Nothing is printed when parsing succeeds.
    */
   public static void main(String[] args) {
      CLIMetadata cliMeta = new CLIMetadata(CLI.class.getName());
      cliMeta.addParementerMetadata(new CLIParameterMetadata("FromJDBCUrl",true,true,false));
      cliMeta.addParementerMetadata(new CLIParameterMetadata("FromUserName",true,true,false));
      cliMeta.addParementerMetadata(new CLIParameterMetadata("FromPassword",true,true,false));
      cliMeta.addParementerMetadata(new CLIParameterMetadata("ToJDBCUrl",true,true,false));
      cliMeta.addParementerMetadata(new CLIParameterMetadata("ToUserName",true,true,false));
      cliMeta.addParementerMetadata(new CLIParameterMetadata("ToPassword",true,true,false));
      cliMeta.addParementerMetadata(new CLIParameterMetadata("Table",true,true,false));
      CLI cli = new CLI(cliMeta);
      cli.parseArgs(args, errorCollector);
      if (errorCollector.isErrorLogged()) {
         System.out.println(errorCollector.toString());
         System.out.println(cliMeta.getUsage());
      }
   }

}
