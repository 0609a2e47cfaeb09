/*
 * Supplier variant of GenericSemantics: getAnalyzer returns a StandardAnalyzer loaded with the
 * supplier stop-word resource, so the inherited normalizing and query-building methods use it.
 */
package com.melnenix.spendmanager.components.knowledgebase.classification.vectorspacemodel.domainsemantics;

import com.melnenix.spendmanager.components.knowledgebase.classification.vectorspacemodel.analyzer.ConfigurationLoader;

import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.standard.StandardAnalyzer;

public class GenericVendorSemantics extends GenericSemantics {

    private Analyzer luceneAnalyzer;
    
    public GenericVendorSemantics() {
    	 luceneAnalyzer = new StandardAnalyzer(ConfigurationLoader.loadStopWords("StopWordsForSupplierKB.properties"));
    }
    
    @Override
    public Analyzer getAnalyzer() {
        return luceneAnalyzer;
    }
    
    
    @Override
    protected int getCutOffLength(){
    	// A cut-off of 1 drops only empty tokens, so single-character tokens stay in the queries.
    	return 1;
    }
}
