/*
 * Orders Lucene search hits by descending score through a TreeSet built on
 * LuceneScoreDocComparator, then picks entries from that order. sortDocs keeps the top hit and
 * reads each later hit's stored concept_id field from the index to look for the given concept,
 * while sortTop returns the first limit+1 hits. The comparator never reports equality, so hits
 * with equal scores all stay in the set.
 */
package com.melnenix.spendmanager.components.knowledgebase.classification.vectorspacemodel.sorting;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.SortedSet;
import java.util.TreeSet;

import org.apache.log4j.Logger;
import org.apache.lucene.document.Document;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.ScoreDoc;

public class EntrySort {
	private static final Logger logger = Logger.getLogger(EntrySort.class);

    /**
     * Sorts the matches by descending score and returns the best match together with
     * the first following match of the given concept.
     * @param scoredMatches
     * @param indexSearcher
     * @param concept
     * @param limit
     * @return
     */
    public static ScoreDoc[] sortDocs(ScoreDoc[] scoredMatches,
    		                          IndexSearcher indexSearcher,
    		                          String concept,
                                      int limit) {
        LuceneScoreDocComparator comparator = new LuceneScoreDocComparator(true);
        SortedSet<ScoreDoc> sortedSet = new TreeSet<ScoreDoc>(comparator);
    	ScoreDoc[] result = new ScoreDoc[2];

    	try {
            for ( ScoreDoc scoredMatch : scoredMatches )
            	sortedSet.add(scoredMatch);

            Document document = null;
    		int i = -1;
            for ( ScoreDoc doc : sortedSet ) {
            	// Position 0 is the top hit; it is stored without reading its document.
            	if ( ++i == 0 ) {
                	result[0] = doc;
            		continue;
            	}
            	
            	int documentIndex = doc.doc;
            	// Each later hit costs one stored-document read from the index.
            	document = indexSearcher.doc(documentIndex);	
            	String docConcept = document.get("concept_id");
            	if ( docConcept.equals(concept) ) {
                	// A hit of the concept found at a position below limit ends the search with
                	// only the top hit filled in; for limit 3, a match at position 2 returns [top,
                	// null].
                	if ( i < limit ) {
                		return result;
                	}
                	
                	// The first match of the concept at or beyond the limit is kept and the
                	// loop ends there.
                	result[1] = doc;
                	break;
            	}
            } 
        } catch ( Exception ignore ) {
        	logger.error("While sorting matches got an exception", ignore);
        }
    	
    	return result;
    }

    public static ScoreDoc[] sortTop(ScoreDoc[] scoreDocs,
    		                         IndexSearcher indexSearcher,
    		                         String id, String concept, int limit) {
        LuceneScoreDocComparator comp = new LuceneScoreDocComparator(true);
        SortedSet<ScoreDoc> sortedSet = new TreeSet<ScoreDoc>(comp);
        ArrayList<ScoreDoc> topList = new ArrayList<ScoreDoc>();
    	
    	try {
            for ( ScoreDoc scoreDoc : scoreDocs )
            	sortedSet.add(scoreDoc);
            
            int i = -1;
            for ( ScoreDoc doc : sortedSet ) {
            	// Positions start at 0 and the loop stops only once the position exceeds limit, so
            	// limit 2 yields up to three hits; a failure yields whatever was collected before
            	// it.
            	if ( ++i > limit )
            		break;
            	
            	topList.add(doc);
            }
        } catch ( Exception ignore ) {
        	logger.error("While sorting top matches got an exception", ignore);
        }
        
        ScoreDoc[] result = topList.toArray(new ScoreDoc[0]);
        
        return result;        
    }
    
    public static class LuceneScoreDocComparator implements Comparator {

        private boolean _isDescending;

        public LuceneScoreDocComparator(boolean isDescending) {
            _isDescending = isDescending;
        }

        /**
         * For scores 0.9 and 0.5 the ascending result 1 is flipped to -1 when descending, so 0.9
         * comes first. Equal scores give -1, flipped to 1, which places the newly added element
         * after the existing one; if either argument is null, -1 is returned without flipping.
         */
        public int compare(Object o1, Object o2) {
            // never returns 0, so documents with equal scores are all kept in a sorted set
            int result = -1;

            if ( o1 != null && o2 != null ) {
                ScoreDoc doc1 = (ScoreDoc) o1;
                ScoreDoc doc2 = (ScoreDoc) o2;

                float score1 = doc1.score;
                float score2 = doc2.score;

                if ( score1 > score2 ) {
                    result = 1;
                }

                if ( _isDescending && result != 0 ) {
                    result *= -1;
                } 
            }
            return result;
        }
    }

}
