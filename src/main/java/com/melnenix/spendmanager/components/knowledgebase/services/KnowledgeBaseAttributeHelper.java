/*
 * Supplies the known attribute names for a knowledge base type. The UNSPSC names are fixed, while
 * the Supplier names are read from a file whose location and name come from EPASSConfig. That file
 * is loaded once when the class initializes, and again on demand if that load left no entry. All
 * results live in the shared static knownAttributeList map, which loadKBKnownAttributeList fills
 * under the 'Supplier' key.
 */
package com.melnenix.spendmanager.components.knowledgebase.services;

import com.fendano.Utility.EPASSConfig;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

class KnowledgeBaseAttributeHelper {
  private static final Logger log = Logger.getLogger(KnowledgeBaseAttributeHelper.class);
  private static final String[] UNSPSC_KNOWN_ATTRIBUTE_LIST = new String[]{"Color", "Measure", "Property", "Date", "Location"};
  //Map of attributeType and attribute known value.
  public static final Map<String, String[]> knownAttributeList = new HashMap<String, String[]>();
  static {
    knownAttributeList.put("UNSPSC", UNSPSC_KNOWN_ATTRIBUTE_LIST);
    // Runs after the UNSPSC entry is put; a missing or unreadable supplier file is only logged, so
    // class initialization still succeeds and the Supplier entry stays absent.
    loadSupplierKnownAttributeList();
  }

   public static void loadSupplierKnownAttributeList(){
     log.info("Load KnowledgeBase Known Attributes");
     EPASSConfig config = EPASSConfig.getInstance();
     String fileLocation = config.getStringParameter("epass.sa.kb.supplier.known.attribute.list.location");
     String fileName = config.getStringParameter("epass.sa.kb.supplier.known.attribute.list.file");
     try {
       // The configured location and file name are joined directly, so the location value needs
       // its own trailing separator.
       loadKBKnownAttributeList(new FileInputStream(fileLocation+fileName));
     } catch (IOException ioException) {
      log.error("KB_Supplier_Known_Attributes.properties Not Found." , ioException);
    }
  }

  

  public static String[] getKnownAttributes(String kbType){
    log.info("In getKnownAttributes method ... start :: kbType :: "+kbType);
    String[] knownAttributes = null;
    // kbType must not be null. Any type other than UNSPSC or Supplier returns null, as does
    // Supplier when the reload still finds no valid lines.
    if(kbType.equals("UNSPSC"))
      knownAttributes = knownAttributeList.get(kbType);
    else if(kbType.equals("Supplier")){
      if(!knownAttributeList.containsKey(kbType))
        KnowledgeBaseAttributeHelper.loadSupplierKnownAttributeList();      
      knownAttributes = knownAttributeList.get(kbType);
    }
    log.debug("In getKnownAttributes method ... end");
    return knownAttributes;
  }
  
  public static void loadKBKnownAttributeList(InputStream kbKnownAttributeListStream) throws IOException{
    log.debug("In loadKBKnownAttributeList method");
    try{                 
      String attributeName = null; //Know KB Attribute's name, immediately after '=' sign
      double attributeWeight = 0.0;
      String strAttributeWeight = null;
      StringBuffer attributesNames = new StringBuffer();
      HashMap attributeAndWeights = new HashMap();
    
      BufferedReader buffer = new BufferedReader(new InputStreamReader(kbKnownAttributeListStream));
      
        String knownAttribute = buffer.readLine();
        while (knownAttribute != null) {
          log.debug("knownAttribute ::" + knownAttribute);
          // Blank lines, comment lines and lines without a comma hold no attribute and are skipped.
          if (knownAttribute.trim().startsWith("#") || knownAttribute.indexOf(",") < 0) {
            knownAttribute = buffer.readLine();
            continue;
          }
          //All Attribute names are between the '=' sign and the ','(comma) sign.
          //Assuming the data entered in KB_Supplier_Known_Attributes.properties
          //Has only two tokens separated by ',' sign 
          attributeName = knownAttribute.substring(knownAttribute.indexOf("=") + 1,knownAttribute.indexOf(","));
          log.debug("attributeName ::"+attributeName);
          // For the line '1=Brand,0.3' the name is 'Brand' and the weight text is '0.3'; with no
          // '=' the name starts at the beginning of the line, and an '=' after the comma makes
          // substring throw, which aborts the whole load.
          attributesNames.append(attributeName);
          attributesNames.append(",");
          
          strAttributeWeight = knownAttribute.substring(knownAttribute.indexOf(",")+1,knownAttribute.length());
          // A weight that is not a number throws NumberFormatException, which is rethrown below as
          // an IOException; the Supplier entry is then not put, because that happens only after
          // the loop.
          attributeWeight += Double.parseDouble(strAttributeWeight);
          log.debug("strAttributeWeight ::"+strAttributeWeight);
          
          //Adding attributeName and its weight to map.
          attributeAndWeights.put(attributeName, strAttributeWeight);
          
          knownAttribute = buffer.readLine();
        }
        
        if (attributesNames.length() > 0){
          log.debug("attributeWeight ::"+attributeWeight);
          
          // The names are joined with commas and split again; StringTokenizer skips empty tokens,
          // so a line with an empty name adds nothing to the array.
          StringTokenizer attributeNamesTokenizer = new StringTokenizer(attributesNames.toString(),",");
          String[] attributes = new String[attributeNamesTokenizer.countTokens()];
          int iAttribute = 0;
          while (attributeNamesTokenizer.hasMoreElements()) { 
            attributes[iAttribute] = attributeNamesTokenizer.nextToken();
            iAttribute++;
          }
          
          double acceptableWeight = 1.0;
          
          if (attributes != null && attributes.length > 0) {
            log.info("No of KB Known Attributes found :: " + attributes.length );
            // Replaces any earlier Supplier list.
            knownAttributeList.put( "Supplier", attributes );
            
            if( attributeWeight >= acceptableWeight ){
              log.info(
                "Data Entered in KB_Supplier_Known_Attributes not proper. Total weight of Attributes is >= 1");
              //attributeWeight holds the sum of all the weights; every attribute
              //gets the same share of it.
              attributeWeight = attributeWeight/(attributes.length+1); 
              // The sum is divided by the attribute count plus one: weights 0.6 and 0.5 sum to
              // 1.1, and with two attributes each weight is set to 1.1 / 3, about 0.367.
              log.info("attributeWeight ::"+attributeWeight);
              
              Set keys = attributeAndWeights.keySet();
              Iterator iter = keys.iterator();
              while(iter.hasNext()){
                 // Every entry in the local weight map is overwritten with that same value.
                 attributeAndWeights.put(iter.next(),Double.toString(attributeWeight) );
              }
            }
          }      
          log.debug("KB_Supplier_Known_Attributes loaded");
        }        
      }catch(Exception e){
        // Every failure inside, parse errors included, reaches the caller as an IOException that
        // carries the original exception as its cause.
        throw new IOException("Could not read KB known attribute list: " + e.getMessage(), e);
      }
  }
}
