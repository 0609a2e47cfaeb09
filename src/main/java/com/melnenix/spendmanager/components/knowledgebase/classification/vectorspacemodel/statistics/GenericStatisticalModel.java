/*
 * Holds a trained text classification model: per-category statistics, a model-wide term
 * distribution and per-term category shares, all filled in by a pluggable Statistics
 * implementation that receives this model and casts it back. processThesaurus drives training: it
 * reads examples grouped by concept_id, tokenizes each instance_name into term counts, feeds them
 * in one by one, closes a category when the next one starts and finally calls finalizeAnalysis.
 * The model can be written to and read from a file with Java serialization, and labelDocument
 * scores a tokenized document against candidate categories.
 */
package com.melnenix.spendmanager.components.knowledgebase.classification.vectorspacemodel.statistics;

import com.melnenix.spendmanager.components.knowledgebase.classification.vectorspacemodel.exceptions.ClassificationModelException;
import com.melnenix.spendmanager.components.knowledgebase.classification.vectorspacemodel.utils.ClassifierConfigurationForCommandLineUtilities;
import com.melnenix.spendmanager.components.knowledgebase.spi.classification.config.ClassifierConfiguration;
import com.melnenix.spendmanager.components.knowledgebase.spi.classification.example.Example;
import com.melnenix.spendmanager.components.knowledgebase.spi.classification.statistics.StatisticalModel;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.io.StringReader;
import java.util.HashMap;
import java.util.List;

import org.apache.log4j.Logger;
import org.apache.lucene.analysis.Analyzer;
import org.apache.lucene.analysis.Token;
import org.apache.lucene.analysis.TokenStream;

public class GenericStatisticalModel implements StatisticalModel {

	private static final Logger log = Logger.getLogger(GenericStatisticalModel.class);

    /**
     * Used by tokenize; the no-argument constructor leaves it and statistics null, so training and
     * labelling need the two-argument constructor.
     */
    private Analyzer lexicalAnalyzer = null;
	private Statistics statistics = null;

    /**
     * Public so Statistics implementations can fill these maps directly; keys are category names
     * or terms.
     */
    public HashMap<String, Category> categories = new HashMap<String, Category>();
	public Distribution termsDistribution = new Distribution();
	public HashMap<String, Distribution> categoriesDistributionByTerms = new HashMap<String, Distribution>();

	public GenericStatisticalModel() {
	}
	
	public GenericStatisticalModel(Analyzer lexicalAnalyzer,
			                       Statistics statistics) {
		this.lexicalAnalyzer = lexicalAnalyzer;
		this.statistics = statistics;
	}

	public void analyzeSample(String category,
			                  Document document) {
		this.statistics.buildDocumentStatistics(category, document, this);
	}
	
	public void finalizeCategoryAnalysis(String category) {
		this.statistics.buildCategoryStatistics(category, this);
	}
	
	/**
	 * Replaces categories and the term distribution with empty ones so a new training pass starts
	 * from nothing.
	 */
	public void startAnalysis() {
		this.categories = new HashMap<String, Category>();
		this.termsDistribution = new Distribution();
	}

	public void finalizeAnalysis() {
		this.statistics.finalizeStatistics(this);
	}
	
	public void serializeStatisticalModel(String filePath) {
		FileOutputStream fileOutputStream = null;
		ObjectOutputStream objectOutputStream = null;
		try {
			fileOutputStream = new FileOutputStream(filePath);
			objectOutputStream = new ObjectOutputStream(fileOutputStream);
			// Writes the whole object graph, including the analyzer and statistics fields; any
			// object in it that is not serializable makes writeObject throw, and that is rethrown
			// as ClassificationModelException.
			objectOutputStream.writeObject(this);
		} catch ( IOException ex ) {
			log.error("Cannot serizalize the statistical model due to an exception", ex);
			throw new ClassificationModelException("Cannot serizalize the statistical model due to an exception", ex);
		} finally {
			try {
				// Closing the object stream also closes the underlying file stream.
				objectOutputStream.close();
			} catch ( Exception ignore ) {
				log.error("Cannot close model object stream due to an exception", ignore);
			}
		}
		
		return;
	}
	
	/**
	 * Reads a fresh model from the configured statistics file and returns it, leaving this
	 * instance unchanged; any failure, including a class mismatch, becomes a
	 * ClassificationModelException.
	 */
	public GenericStatisticalModel loadStatisticalModel(ClassifierConfiguration analyzerConfiguration) {
		if(analyzerConfiguration==null){
			throw new IllegalArgumentException("No configuration provided");
		}
		GenericStatisticalModel statisticalModel = null;
		FileInputStream fileInputStream = null;
		ObjectInputStream objectInputStream = null;
		try {
			fileInputStream = new FileInputStream(analyzerConfiguration.getStatisticsFilePath());
			objectInputStream = new ObjectInputStream(fileInputStream);
			statisticalModel = (GenericStatisticalModel)objectInputStream.readObject();
			objectInputStream.close();
		} catch ( Exception ex ) {
			log.error("Cannot load the statistical model due to an exception", ex);
			throw new ClassificationModelException("Cannot load the statistical model due to an exception", ex);
		}
		
		return statisticalModel;
	}
	
	public Analyzer getLexicalAnalyzer() {
		return this.lexicalAnalyzer;
	}
	
	public void processThesaurus(Example exampleSet,
			                     ClassifierConfiguration config) {
		Document wordFrequenciesForDocument = null; 
		
		String currentCategory = null;
		String currentDocument = null;
		try {
			// Examples must arrive grouped by concept_id: a category is closed when the next row's
			// differs, so rows A, A, B close A at the first B, and B is closed later by
			// finalizeAnalysis. A category that reappears after being closed gets samples after
			// its statistics were computed; ProbabalisticTfidf throws when it is closed again,
			// while EuristicStatistics ignores the repeat close.
			while (exampleSet.next()) {
				String category = exampleSet.getAttribute("concept_id");
				currentDocument = exampleSet.getAttribute("instance_name");
				
				if(category==null) continue; // No category for this document to train the model on
				// init current category
				if(currentCategory==null) currentCategory = category;
				
				// finalize last category 
				if( currentCategory!=null && !category.equals(currentCategory)){
					this.finalizeCategoryAnalysis(currentCategory);
					currentCategory = category;
				}
				
				//	translate to vector representation
				wordFrequenciesForDocument = tokenize(currentDocument);
				this.analyzeSample(currentCategory, wordFrequenciesForDocument);			
			}
			
	    } catch ( Exception ex ) {
			log.error("Cannot process the statistical model due to an exception", ex);
			throw new ClassificationModelException("Cannot process the statistical model due to an exception", ex);
	    } 		

		// Runs only when all examples were read; categories not yet closed, including the last
		// one, are closed inside finalizeStatistics.
		this.finalizeAnalysis();
		
		return;
	}

	public Document tokenize(String entry) {
		if ( entry == null || entry.length() < 1 )
			return null;

		Document wordToFrequencyMap = new Document();
		Reader nameReader = null;
		TokenStream tokenizer = null;
		try {
			nameReader = new StringReader(entry);
			// The analyzer decides how the name is split and normalized, under the field name
			// instance_name.
			tokenizer = this.getLexicalAnalyzer().tokenStream("instance_name", nameReader);

			Token tokenData;
			while((tokenData=tokenizer.next())!=null){
				String token = tokenData.termText();
				// Tokens shorter than two characters are dropped and repeated ones counted, so if
				// the analyzer yields pump, pump, a the result is {pump=2}.
				if (token == null || token.length() < 2 ) {
					continue;
				}
				Integer occurences = wordToFrequencyMap.get(token);
				if ( occurences == null ) {
					wordToFrequencyMap.put(token, 1);
				} else {
					wordToFrequencyMap.put(token, occurences + 1);
				}

			}
			// all done, clean up.
		} catch ( Exception ex ) {
				throw new ClassificationModelException("Cannot transform name:" + entry + " into vector", ex);
		} finally {
			// Both closes are tried on their own and their failures ignored, so a tokenizing error
			// is the one that reaches the caller.
			try {tokenizer.close();} catch(Exception ignore){};
			try {nameReader.close();} catch(Exception ignore){};
		}

		return wordToFrequencyMap;
	}
	
	public void logStatistics(ClassifierConfiguration configuration) {
		PrintStream out = null;
		try {
			// Works only with the command-line configuration type; any other type makes this cast
			// throw ClassCastException, which is not caught here.
			ClassifierConfigurationForCommandLineUtilities analyzerConfiguration = (ClassifierConfigurationForCommandLineUtilities)configuration;
			out = analyzerConfiguration.getResultOutputStream();

			for ( String category : this.categories.keySet() ) {
				Category categoryStatistics = this.categories.get(category);
				// The probability is the category prior set by the statistics implementation,
				// which is 0 with EuristicStatistics.
				out.println("Category:" + category + "(docs=" + categoryStatistics.samplesSize + ", probability=" + categoryStatistics.probability + ")");
				out.println("Category words distribution:");
				for ( String word : categoryStatistics.termsConditionalDistribution.keySet() ) {
					out.print(word + "(" + categoryStatistics.termsConditionalDistribution.get(word) + "),");
				}
				out.println("");
				out.flush();
			}

			out.println("Global words distribution:");
			for ( String word : this.termsDistribution.keySet() ) {
				out.println(word + "," + this.termsDistribution.get(word) + "");
			}
			out.flush();
		} catch ( FileNotFoundException ex ) {
			log.error("Cannot print the statistical model due to an exception", ex);
		} finally {
			try {
				// The output stream is closed here, so the caller cannot write to it afterwards.
				out.close();
			} catch ( Exception ignore ) {
				log.error("Cannot close a file with the printed statistical model due to an exception", ignore);
			}
		}
	
		return;
	}

	
	public Match labelDocument(Document documentWordFrequency,
			                   List<String> possibleCategories) {
		Match match = new Match();
		
		// Categories unknown to the model are skipped and left out of the explanation. A category
		// takes the label only when its score is strictly higher, so with A 0.2, B 0.5 and C 0.5
		// the label is B.
		for ( String category : possibleCategories ) {
			Category categoryStatistics = this.categories.get(category);
			if ( categoryStatistics == null )
				continue;
			
			double aposterioryProbability = this.statistics.getAposteriorProbability(category, documentWordFrequency, this);

			match.explanation += category + "(" + aposterioryProbability + ");";
			if ( match.score < aposterioryProbability ) {
				match.label = category;
				match.score = aposterioryProbability;
			}
		}
	
		return match;
	}

	public Statistics getStatistics() {
		return this.statistics;
	}
}
