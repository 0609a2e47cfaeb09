/*
 * Builds a KBEntry from raw id, path and projection strings given by the caller.
 * createKBEntryObject copies the ids and paths straight onto the entry, then splits the projection
 * text on '#' and passes each piece to the entry in turn.
 */
package com.melnenix.spendmanager.components.knowledgebase.spi;

import com.melnenix.kdd.analysis.projectionapi.KBEntry;

import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * Helper class to create KBEntry object.
 */
public class KBEntryCreator { 
    private static final Logger log = Logger.getLogger(KBEntryCreator.class);
    
    public KBEntry createKBEntryObject(String id, 
                                       String kbpid, 
                                       String name_projection,
                                       String fullTreePath,
                                       String fullTreePathIds) {
        log.debug("In createKBEntryObject method ... start");
        KBEntry kbEntry = new KBEntry();
        kbEntry.setKbid(id);
        kbEntry.setKbPid(kbpid);
        kbEntry.setFullTreePath(fullTreePath);
        kbEntry.setFullTreePathIds(fullTreePathIds);
        if (name_projection != null) {
            // StringTokenizer drops empty pieces, so "a##b" yields only "a" and "b". A null
            // projection skips this step and leaves concept and synonyms unset.
            StringTokenizer stk = new StringTokenizer(name_projection, "#");
            while (stk.hasMoreElements())
                kbEntry.setConceptAndsynnonyms(stk.nextToken());
        }
        log.debug("In createKBEntryObject method ... end");
        return kbEntry;  
    }
}
