/*
 * Holds an SQL string with optional positional parameters and their names, and renders it either
 * as a diagnostic string or with the parameters written inline.
 */
package com.dorsavik.util;

import java.util.Vector;

public class SQLQuery
   {
   private Vector ivParams = null;
   private String ivSQL;
   private Vector ivParamNames = null;

   /**
    * Rejects SQL that already begins with SQL:, the prefix toString puts in front of its output.
    */
   public SQLQuery(String sql)
      {
      ivSQL = sql;
      if(sql.startsWith("SQL:"))
         throw new RuntimeException("woops");
      }

   public SQLQuery(String sql, Vector params)
      {
      ivParams = params;
      ivSQL = sql;
      }

   public SQLQuery(String sql, Vector params, Vector paramNames)
      {
      ivParams = params;
      ivSQL = sql;
      ivParamNames = paramNames;
      }

   public String getSQL()
      {
      return ivSQL;
      }

   public Vector getParams()
      {
      return ivParams;
      }

   public Vector getParamNames()
      {
      return ivParamNames;
      }
   
   /**
    * Output is SQL: plus the statement, then Params: with each parameter as name=value:class,
    * comma separated; params [5] with names [id] give Params:id=5:java.lang.Integer. A null
    * parameter prints as null with an empty class name.
    */
   public String toString()
      {
      String res = "SQL:" + ivSQL;
      if(ivParams != null)
         {
         res += " Params:";
         for(int index = 0; index < ivParams.size(); index++)
            {
            Object p = ivParams.elementAt(index);
            String type = "";
            if(p != null)
               type = p.getClass().getName();
            if(index > 0)
               res += ",";
            if(ivParamNames != null)
               res += ivParamNames.get(index) + "=";
            res += p + ":" + type;
            }
         }
      return res;
      }
      
   /**
    * Replaces each "?" in turn with the next parameter, wrapping String values in single quotes:
    * A=? AND B=? with [1, "x"] becomes A=1 AND B='x'. Every "?" counts, and params must hold at
    * least one entry per placeholder.
    */
   public String getFullQueryString()
      {
      String tokens[] = { "?" };
      
      StringBuffer result = new StringBuffer();
      
      StringSegmentTokenizer tokenizer = new StringSegmentTokenizer(getSQL(), tokens);
      
      int index=0;
      while(tokenizer.hasNext())
         {
         String res = tokenizer.next();
         if(res.equals(tokens[0]))
            {
            Object param = getParams().get(index++);
            
            if(param instanceof String)
               result.append("'");
               
            result.append(param);

            if(param instanceof String)
               result.append("'");
                    
            continue;
            }
         result.append(res);
         }
         
         return result.toString();
      }
      
   }
