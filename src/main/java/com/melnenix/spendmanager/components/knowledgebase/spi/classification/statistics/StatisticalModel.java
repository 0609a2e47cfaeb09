package com.melnenix.spendmanager.components.knowledgebase.spi.classification.statistics;

import com.melnenix.spendmanager.components.knowledgebase.spi.classification.config.ClassifierConfiguration;
import com.melnenix.spendmanager.components.knowledgebase.spi.classification.example.Example;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.lucene.analysis.Analyzer;

/**
 * Framework for defining and working with statistics involved in document classification.
 */
public interface StatisticalModel {
	
	/**
	 * Interface with methods for working with probabilities of terms appearance.
	 */
	public interface Statistics {
		/**
		 * Calculate conditional probability of term appearance for category.
		 * 
		 * @param word
		 * @param document
		 * @param sm Statistical model to use with analysis.  
		 * @return conditional probability
		 */
		public abstract double getConditionalProbability(String word, Document document, StatisticalModel sm);
		
		/**
		 * Calculate aposteriori probability of term appearance for category.
		 * 
		 * @param word
		 * @param document
		 * @param sm Statistical model to use with analysis.
		 * @return aposteriori probability
		 */
		public abstract double getAposteriorProbability(String word, Document document, StatisticalModel sm);

		/**
		 * Collect statistics of the document for category.
		 * 
		 * @param label
		 * @param document
		 * @param sm Statistical model to use with analysis.
		 */
		public abstract void buildDocumentStatistics(String label, Document document, StatisticalModel sm);

		/**
		 * Collect statistics of the category from full sample batch. 
		 *
		 * @param label
		 * @param sm Statistical model to use with analysis.
		 */
		public abstract void buildCategoryStatistics(String label, StatisticalModel sm);

		/**
		 * Finalize statistics with anything necessary other than building the batch statistics.
		 * 
		 * @param sm Statistical model to use with analysis.
		 */
		public abstract void finalizeStatistics(StatisticalModel sm);
	}

	/** Serializable statistics of a category. */
	public class Category implements Serializable {
		/** Serialization version. */
		private static final long serialVersionUID = 1825350408639652363L;
		
		/**
		 * Fields are public and mutated directly by the statistics builders; the model gives them
		 * no synchronization.
		 */
		public String name;
		public Distribution termsConditionalDistribution = new Distribution();
		public Distribution termFrequencies = new Distribution();
		/**
		 * Count of sample documents for this category; starts at zero until statistics are
		 * collected.
		 */
		public int samplesSize = 0;
		public int termsSize = 0;
		public double probability = 0.0;
		/**
		 * Set once the sample batch for the category has been gathered, which lets later steps be
		 * skipped or guarded.
		 */
		private boolean sampleSetCollected = false;
		/**
		 * Marks that finalizeStatistics has processed this category, so it is not finalized twice.
		 */
		private boolean finalized = false;
		public boolean isSampleSetCollected() {
			return sampleSetCollected;
		}
		public void setSampleSetCollected(boolean sampleSetCollected) {
			this.sampleSetCollected = sampleSetCollected;
		}
		/**
		 * @return the finalized
		 */
		public boolean isFinalized() {
			return finalized;
		}
		/**
		 * @param finalized the finalized to set
		 */
		public void setFinalized(boolean finalized) {
			this.finalized = finalized;
		}
		/**
		 * Only the name is set; both distributions start empty and all counters at zero.
		 */
		public Category(String name) {
			this.name = name;
		}
	}
    
	/** Serializable distribution of values over terms. */
	public class Distribution extends HashMap<String, Double> {
		
		/** Generated value. */
		private static final long serialVersionUID = 6645572804546536798L;

		/**
		 * Maps each term to a value, such as a conditional probability or a frequency; being a
		 * HashMap, it is serializable with the category.
		 */
		public Distribution() {
			super();
		}
		
		public Distribution(int initialCapacity, float loadFactor) {
			super(initialCapacity, loadFactor);
		}

		public Distribution(int initialCapacity) {
			super(initialCapacity);
		}

		public Distribution(Map<? extends String, ? extends Double> map) {
			super(map);
		}
	}
	
	/** Serializable term frequencies of a document. */
	public class Document extends HashMap<String, Integer> {
		
		/** Generated value. */
		private static final long serialVersionUID = 7295453554284128143L;

		/**
		 * Maps each term to the number of times it occurs in one document.
		 */
		public Document() {
			super();
		}
		
		public Document(int initialCapacity, float loadFactor) {
			super(initialCapacity, loadFactor);
		}

		public Document(int initialCapacity) {
			super(initialCapacity);
		}

		public Document(Map<? extends String, ? extends Integer> map) {
			super(map);
		}

		/**
		 * Sums the occurrence counts rather than counting distinct terms. For example, {"steel"=3,
		 * "pipe"=2} gives 5, and an empty document gives 0. A null count would throw
		 * NullPointerException, and a very large sum overflows int.
		 */
		public int getDocumentLength() {
			int size = 0;
			for (String word : this.keySet()) {
				size += this.get(word).intValue();
			}
			return size;
		}
	}
	
	/** Serializable result of labelling a document. */
	public class Match implements Serializable  {
		
		/** Generated value. */
		private static final long serialVersionUID = 8832888670552672488L;

		/**
		 * Stays null and the score stays 0.0 when no category was assigned.
		 */
		public String label=null;
		public double score=0.0;
		/**
		 * Starts empty rather than null, so callers can append to it or print it directly.
		 */
		public String explanation = "";
		
	}

	/**
	 * Analyze the sample with regards to the category.
	 * 
	 * @param label Category label.
	 * @param sample Sample to use for analysis.
	 */
	public abstract void analyzeSample(String label, Document sample);

	/**
	 * Complete statistical analysis of the sample with regards to the category.
	 * 
	 * @param label Category label.
	 */
	public abstract void finalizeCategoryAnalysis(String label);

	/**
	 * Start statistical analysis of the sample categorization.
	 */
	public abstract void startAnalysis();
	
	/**
	 * Finalize statistical analysis of the sample categorization.
	 */
	public abstract void finalizeAnalysis();

	/**
	 * Save statistical model of the knowledge base to external file.
	 * 
	 * @param sourceKnowledgeBaseFileName Name of the source file enables to locate the model location and details.
	 */
	public abstract void serializeStatisticalModel(String sourceKnowledgeBaseFileName);

	/**
	 * Load statistical model based on configuration. 
	 * 
	 * @param config Classification provider configuration.
	 * @return Statistic model instance.
	 */
	public abstract StatisticalModel loadStatisticalModel(ClassifierConfiguration config);
	
	/**
	 * @return the lexical analyzer
	 */
	public abstract Analyzer getLexicalAnalyzer();

	/**
	 * Tokenize thesaurus document.
	 * 
	 * @param testDataElement Test data element.
	 * @param config Classification provider configuration.
	 */
	public abstract void processThesaurus(Example testDataElement, ClassifierConfiguration config);

	/**
	 * Tokenize string data.
	 * 
	 * @param field String data.
	 * @return Document tokens list.
	 */
	public abstract Document tokenize(String field);

	/**
	 * Print statistic model object to log.
	 * 
	 * @param config Classification provider configuration
	 */
	public abstract void logStatistics(ClassifierConfiguration config);

	/**
	 * Assign labels to the thesaurus document tokens.
	 * 
	 * @param termFrequency Term frequency distribution associated with the document. 
	 * @param inLabels Labels provided for processing.
	 * 
	 * @return Matched category.
	 */
	public abstract Match labelDocument(Document termFrequency, List<String> inLabels);

	/**
	 * @return the statistics
	 */
	public abstract Statistics getStatistics();

}
