/*
 * Wraps one label string used as a row or column name in chart data, built from a single value or
 * from two parts joined by a comma; ordering follows the string order of the labels.
 */
package com.melnenix.zport.dashboards.crosstab.render;

public class ChartNode implements Comparable {

    private String val;

    public ChartNode (String val) {
        this.val = val;
    }
    
    /**
     * 
     * @param first
     * @param second
     */
    public ChartNode (String first, String second) {
        // Only a non-null first part adds anything: ("North","East") gives North,East,
        // ("North",null) gives North, and (null,"East") gives an empty label.
        StringBuffer sBuf = new StringBuffer();
        if(first != null) {
        	sBuf.append(first);
            if(second != null) {
            	sBuf.append(",").append(second);
            }
        }            
        this.val = sBuf.toString();
    }

    /**
     * 
     * @return String
     */
    public String getVal() {
        return this.val;
    }

    /**
     * A null argument sorts this node after it; an argument that is not a ChartNode fails the
     * cast.
     */
    public int compareTo(Object obj) {
        if(obj != null){
            ChartNode chn = (ChartNode)obj;
            int cmp ;
            cmp = this.val.compareTo(chn.getVal());
            // equal values never compare as 0, so nodes with the same name stay distinct
            if(cmp == 0) {
                cmp = 1;
            }
            return cmp;
        } else {
            return 1;
        }
    }

    public String toString(){
        return this.val;
    }
}
