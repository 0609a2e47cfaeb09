/*
 * Defines the review status codes, each as a boxed Integer, and for ALL, EMPTY_STATUS, ACCEPT,
 * REJECT and NOTSURE also as a primitive int of the same value for use where a constant expression
 * is needed.
 */
package com.fendano.BusinessLogic.Constant;

public class ReviewStatusType {
     /**
      * Built with new Integer, so each boxed constant is its own object; compare with equals or
      * unbox, because == against another Integer of equal value can be false.
      */
     public static final Integer ALL = new Integer(-1);
	 public static final int all = -1;
	 public static final Integer EMPTY_STATUS = new Integer(5);
	 public static final int emptyStatus=5;
	 public static final Integer ACCEPT = new Integer(0);
	 public static final int accept=0;
	 public static final Integer EXPORTED_TO_KB = new Integer(6);
	 public static final Integer REJECT=new Integer(1);
	 public static final int reject=1;
	 public static final Integer NOTSURE=new Integer(2);
	 public static final int notsure=2;
	 public static final Integer NEWMATCH=new Integer(3);  
	 public static final Integer PREVIOUSLY_ACCEPTED_MATCH = new Integer(4);
}
