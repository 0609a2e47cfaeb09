/*
 * Splits a string into segments that are either one of the given tokens or the text up to the next
 * token, so joining every next() result rebuilds the input; matching is case-sensitive.
 */
package com.dorsavik.util;

public class StringSegmentTokenizer
   {
   private String ivIn;
   private String[] ivTokens;
   /**
    * Position of the next unread character; hasNext is true while it is below the input length, so
    * an empty input yields no segments.
    */
   private int ivIndex=0;
   
   public StringSegmentTokenizer(String in, String []tokens)
      {
      if(in == null)
      	throw new IllegalArgumentException("In string may not be null");
      ivIn = in;
      ivTokens = tokens;
      }
   
   public boolean hasNext()
      {
      if(ivIndex < ivIn.length())
         return true;
      
      return false;
      }
   
   /**
    * Returns the first token in array order found exactly at the current position; otherwise
    * returns the text up to the nearest later token, or to the end, with ties keeping the earlier
    * token. The input in main yields SELECT, a newline and space, FROM, then the rest.
    */
   public String next()
      {
      String closestToken = null;
      int tokenDistance=-1;

      for(int index=0; index < ivTokens.length; index++)
         {
         String token = ivTokens[index];
         int strIndex = ivIn.indexOf(token, ivIndex);
         if(strIndex == ivIndex)
            {
            ivIndex += token.length();
            return token;
            }
         else if (strIndex >= 0)
            {
            int toDistance = strIndex - ivIndex;
            if(tokenDistance == -1 || toDistance < tokenDistance)
               {
               closestToken = token;
               tokenDistance = toDistance;
               }
            }
         }

      int fromIndex = ivIndex;
      int toIndex = ivIn.length();
      if(closestToken != null)
         toIndex = ivIndex + tokenDistance;
      
      ivIndex = toIndex;
      
      return ivIn.substring(fromIndex, toIndex);
      }
   
   public static void main(String []args)
      {
      String tokens[] = {"SELECT", "FROM", "WHERE"};
      String it = "SELECT\n FROM FACT_SPEND_TRANSACTION T";
      
      StringSegmentTokenizer tokenizer = new StringSegmentTokenizer(it, tokens);
      while(tokenizer.hasNext())
         {
         String res = tokenizer.next();
         System.out.println(res);
         }
      }
   }
