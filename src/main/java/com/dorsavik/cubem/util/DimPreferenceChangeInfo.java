package com.dorsavik.cubem.util;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

/**
 * Per-user record of dimension names whose preferences changed, held in one process-wide instance.
 * Access to the map is synchronized on this instance.
 */
public class  DimPreferenceChangeInfo {
    private static DimPreferenceChangeInfo prf = new DimPreferenceChangeInfo();
    
    private HashMap<String,Set<String>> map; 

    private DimPreferenceChangeInfo() {
        map = new HashMap<String,Set<String>>();
    }
    
    public static DimPreferenceChangeInfo getInstance(){
        return prf;
    }

    /**
     * This reads and clears the flag: true only on the first call after a change, false for
     * unknown users or dimensions.
     */
    public synchronized boolean hasDimPrefChangedAndRemove(String userId, String dimName){
        Set<String> dims = map.get(userId);
        if(dims != null){
           return dims.remove(dimName);
        }
        return false;
    } 
    
    public synchronized void addDimChanged(String userId, String dimName){
        Set<String> dims = map.get(userId);
        if(dims == null){
            dims = new HashSet<String>();
            map.put(userId,dims);
        }
        // Adding a name twice is harmless, since one removal clears it.
        dims.add(dimName);
    }    
}
