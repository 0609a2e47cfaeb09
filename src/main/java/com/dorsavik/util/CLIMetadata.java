/*
 * Holds the ordered parameter descriptions for one command and renders them as a usage line,
 * followed by one documentation line per parameter that has doc text. CLI looks the descriptions
 * up both by name and by position.
 */
package com.dorsavik.util;

public class CLIMetadata {
   /**
    * Keyed by parameter name; position order is insertion order.
    */
   private HashVector ivMetas = new HashVector();
   private String ivCLIClass;
   
   public CLIMetadata(String cliClass) {
      ivCLIClass = cliClass;
   }
   
   /**
    * For a required flag "Table" that takes a value, the fragment is "-Table arg  "; if the flag
    * is optional it becomes "[-Table arg ] ".
    */
   public String getUsage() {
      String res = "Usage:";
      res += getCLIClass() + " ";
      String doc = "";
      for (int index=0; index<getParameterMetadataCount(); index++) {
         CLIParameterMetadata paramMeta = getParameterMetadataAt(index);
         if (paramMeta.getIsOptional()) res += "[";
         if (paramMeta.getIsFlag()) res += "-";
         res += paramMeta.getName();
         if (paramMeta.getIsArgument()) res += " arg ";
         if (paramMeta.getIsOptional()) res += "]";
         res += " ";
         if (paramMeta.getDoc() != null) {
            doc += paramMeta.getName() + " - " + paramMeta.getDoc() + "\n";
         }
      }
      return res + "\n" + doc;
   }

   public String getCLIClass() {
      return ivCLIClass;
   }

   public int getParameterMetadataCount() {
      return ivMetas.size();
   }

   public CLIParameterMetadata getParameterMetadataAt(int index) {
      return (CLIParameterMetadata)ivMetas.get(index);
   }

   public CLIParameterMetadata getParameterMetadata(String name) {
      return (CLIParameterMetadata)ivMetas.get(name);
   }

   /**
    * Adding a name that already exists replaces the earlier entry and moves it to the end.
    */
   public void addParementerMetadata(CLIParameterMetadata paramMeta) {
      ivMetas.put(paramMeta.getName(), paramMeta);
   }
}
