package com.melnenix.spendmanager.components.dataenrichment.services.classification;

import com.melnenix.spendmanager.components.dataenrichment.services.spi.ClassifierInterface;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.MatchedDimension;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.MatchedTransaction;
import com.melnenix.spendmanager.components.knowledgebase.spi.classification.ClassificationMatch;
import com.melnenix.spendmanager.components.knowledgebase.spi.classification.Classifier;
import com.melnenix.spendmanager.components.knowledgebase.spi.classification.SdmClassificationProvider;
import com.melnenix.spendmanager.components.knowledgebase.spi.classification.config.ClassifierConfiguration;
import com.melnenix.spendmanager.components.knowledgebase.spi.classification.example.Example;
import com.melnenix.spendmanager.coreservices.grid.spi.gridnode.GridTasksPropertyHandler;
import com.wcohen.ss.NeedlemanWunsch;
import com.wcohen.ss.api.StringDistance;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * Abstract class common to all Classifier classes.
 * 
 * 
 */
public abstract class AbstractClassifier implements ClassifierInterface {

	/**
	 * The Logger
	 */
	protected static final Logger log = Logger
			.getLogger(AbstractClassifier.class);

	/**
	 * CONSTANT
	 */
	protected static final int OBJECT_POS = -1;

	/**
	 * CONSTANT for start and end array size.
	 */
	protected static final int START_END_ARRAY_SIZE = 2;

	/* Configured number of best matches to capture */
	protected static final int bestmatchesConfiguredValue = Integer.parseInt(GridTasksPropertyHandler
			.getInstance().getProperty("NO_OF_BEST_MATCHES_TO_CAPTURE", "5"));

	/**
	 * Fewer than 3 configured best matches is raised to 3; e.g. a setting of 1 yields 3, the
	 * default "5" yields 5.
	 */
	protected static final int bestMatchesValue = Math.max(3,
			bestmatchesConfiguredValue);

	
	protected static final boolean isUsingFuzzyMatch = 
												Boolean.valueOf(
														GridTasksPropertyHandler
															.getInstance()
																.getProperty(
																		"IS_USING_FUZZY_MATCH_FOR_LUCENE_BASED_CLASSIFICATION",
																		"false"))
																.booleanValue();

	/**
	 * CONSTANT
	 */
	protected static final int INIT_POS = 0;

	/**
	 * Characters with special meaning in Lucene query syntax, including the backslash itself.
	 */
	protected static final String LUCENE_SPECIAL_CHARS = "+-&|!(){}[]^\"~*?:\\";

	/**
	 * One normalized aligner is shared by all classifiers; each instance takes its own distance
	 * object from it in the constructor.
	 */
	protected static NeedlemanWunsch needlemanWunsch = null;

	static {
		needlemanWunsch = new NeedlemanWunsch();
		needlemanWunsch.setIsNormalized(true);
	}

	protected StringDistance needlemanWunschDistance = null;

	protected AbstractClassifier() {
		needlemanWunschDistance = needlemanWunsch.getDistance();
	}

	/**
	 * To construct and return a commodity classifier to be used to classify a
	 * transaction item based on lucene index. The classifier is configured
	 * based on the properties found in the grid property file such as
	 * KB_TRAINING_DATA_FILES_LOCATION.
	 * 
	 * @param kbVersion
	 * @return Classifier object
	 */
	protected Classifier getCommodityClassifier(String kbVersion) {
		Classifier classifier = null;
		String kbTrainingDataFilesLocation = null;
		classifier = SdmClassificationProvider.getClassifier();
		kbTrainingDataFilesLocation = GridTasksPropertyHandler
				.getInstance().getProperty("KB_TRAINING_DATA_FILES_LOCATION");
		log.debug("********* kbVersion:: " + kbVersion);
		// Rewrites "name(1.2)" as "name/_1_2": the part before "(", a
		// slash-underscore, then the text inside the brackets with dots turned into
		// underscores. A "(" with no later ")" throws StringIndexOutOfBoundsException.
		if (kbVersion != null && !kbVersion.trim().equals("")
				&& kbVersion.indexOf("(") != -1) {
			log.info("AbstractClassifier.getCommodityClassifier kbVersion before "
					+ kbVersion);
			kbVersion = kbVersion.substring(0, kbVersion.indexOf("(")) + "/_"
					+ kbVersion.substring(kbVersion.indexOf("(") + 1,
							kbVersion.indexOf(")")).replace('.', '_');
			log.info("AbstractClassifier.getCommodityClassifier kbVersion after "
					+ kbVersion);
		}
		// No separator is added here, so the configured location must already end with one; a null
		// kbVersion throws NullPointerException.
		kbTrainingDataFilesLocation += kbVersion.toLowerCase();
		log.debug("********* trainingFilesLocation:: "
				+ kbTrainingDataFilesLocation);
		boolean commodityClassifier = true;
		ClassifierConfiguration config = classifier
				.buildClassifierConfiguration(kbTrainingDataFilesLocation,
						commodityClassifier);
		classifier.setConfiguration(config);
		return classifier;

	}

	/**
	 * To construct and return a vendor classifier to be used to classify a
	 * supplier based on lucene index. The classifier is configured based on the
	 * properties found in the grid property file such as
	 * KB_VENDOR_INDEX_FILES_LOCATION.
	 * 
	 * @param kbVersion
	 * @return Classifier object
	 */
	protected Classifier getVendorClassifier(String kbVersion) {
		Classifier classifier = null;
		String kbTrainingDataFilesLocation = null;
		classifier = SdmClassificationProvider.getClassifier();
		kbTrainingDataFilesLocation = GridTasksPropertyHandler.getInstance()
				.getProperty("KB_VENDOR_INDEX_FILES_LOCATION");
		log.debug("********* kbVersion:: " + kbVersion);
		log
				.info("AbstractClassifier.getVendorClassifier kbVersion before "
						+ kbVersion);

		if (kbVersion != null && !kbVersion.trim().equals("")
				&& kbVersion.indexOf("(") != -1) {
			kbVersion = kbVersion.substring(0, kbVersion.indexOf("("))
					+ "/_"
					+ kbVersion.substring(kbVersion.indexOf("(") + 1,
							kbVersion.indexOf(")")).replace('.', '_');
			log.info("AbstractClassifier.getVendorClassifier kbVersion after "
					+ kbVersion);
		}
		// Unlike the commodity path, a "/" is appended when the location ends with neither slash
		// nor backslash, e.g. "idx" plus "acme" gives "idx/acme".
		if (!kbTrainingDataFilesLocation.endsWith("\\")
				&& !kbTrainingDataFilesLocation.endsWith("/")) {
			kbTrainingDataFilesLocation += "/";
		}
		kbTrainingDataFilesLocation += kbVersion.toLowerCase();
		log.info("********* trainingFilesLocation:: "
				+ kbTrainingDataFilesLocation);
		boolean commodityClassifier = false;
		ClassifierConfiguration config = classifier
				.buildClassifierConfiguration(kbTrainingDataFilesLocation,
						commodityClassifier);
		classifier.setConfiguration(config);
		return classifier;

	}

	/**
	 * This method identifies the object with highest match score in a bucket
	 * before hand which helps in further processing in AI based classification.
	 * 
	 * @param map
	 * @param isMatchedDimension
	 * @return position of the object with the highest score
	 */

	protected int getHighestScoreObject(ArrayList map,
			boolean isMatchedDimension) {
		log.debug("In getHighestScoreObject method of AbstractClassifier ... start");
		MatchedDimension matchedDimension = null;
		MatchedTransaction matchedTransaction = null;
		int pos = 0;
		double score = 0.0;
		double matchedScore = 0.0;
		if (map != null) {
			if (isMatchedDimension) {
				for (int iMatchedDimension = 0; iMatchedDimension < map.size(); iMatchedDimension++) {
					matchedDimension = (MatchedDimension) map
							.get(iMatchedDimension);
					matchedScore = matchedDimension.getScore();
					// Uses <=, so on equal scores the last one wins; an empty or null list, or all
					// scores below 0.0, returns position 0.
					if (score <= matchedScore) {
						score = matchedScore;
						pos = iMatchedDimension;
					}
				}
			} else {
				for (int iMatchedTransaction = 0; iMatchedTransaction < map
						.size(); iMatchedTransaction++) {
					matchedTransaction = (MatchedTransaction) map
							.get(iMatchedTransaction);
					matchedScore = matchedTransaction.getScore();
					if (score <= matchedScore) {
						score = matchedScore;
						pos = iMatchedTransaction;
					}
				}

			}
		}
		log.debug("In getHighestScoreObject method of AbstractClassifier ... end");
		return pos;
	}

	/**
	 * In case the matchedDimension or matchedTransaction object 's score field
	 * has been modified then the status field should also be set accordingly.
	 * 
	 * @param map
	 * @param isMatchedDimension
	 */

	protected void resetStatus(ArrayList map, boolean isMatchedDimension) {
		log.debug("In resetStatus method of AbstractClassifier ... start");
		if (map != null) {
			makeStatusNull(map, isMatchedDimension);
			setStatus(map, isMatchedDimension);
		}
		log.debug("In resetStatus method of AbstractClassifier ... end");
	}

	/**
	 * This method sets the status (2) for the item with the lowest score.
	 * 
	 * @param map
	 * @param isMatchedDimension
	 */
	protected void setStatus(ArrayList map, boolean isMatchedDimension) {
		log.debug("In setStatus method of AbstractClassifier ... start");
		MatchedDimension matchedDimension = null;
		MatchedTransaction matchedTransaction = null;
		int pos = -1;
		double score = 0.0;
		double matchedScore = 0.0;
		if (isMatchedDimension) {
			for (int iMatchedDimension = 0; iMatchedDimension < map.size(); iMatchedDimension++) {
				matchedDimension = (MatchedDimension) map
						.get(iMatchedDimension);
				matchedScore = matchedDimension.getScore();
				// The first element always seeds the minimum; the strict > keeps the earliest of
				// equal lowest scores. A null list throws here, unlike resetStatus.
				if (score > matchedScore || iMatchedDimension == 0) {
					score = matchedScore;
					pos = iMatchedDimension;
				}
			}
			// pos is still -1 only for an empty list, so nothing is marked.
			if (pos != -1) {
				matchedDimension = (MatchedDimension) map.get(pos);
				matchedDimension
						.setStatus(2);
			}
		} else {
			for (int iMatchedTransaction = 0; iMatchedTransaction < map.size(); iMatchedTransaction++) {
				matchedTransaction = (MatchedTransaction) map
						.get(iMatchedTransaction);
				matchedScore = matchedTransaction.getScore();
				if (score > matchedScore || iMatchedTransaction == 0) {
					score = matchedScore;
					pos = iMatchedTransaction;
				}
			}
			if (pos != -1) {
				matchedTransaction = (MatchedTransaction) map.get(pos);
				matchedTransaction
						.setStatus(2);
			}

		}
		log.debug("In setStatus method of AbstractClassifier ... end");
	}

	/**
	 * Setting up the status of all the elements as null(5).
	 * 
	 * @param map
	 * @param isMatchedDimension
	 */
	protected void makeStatusNull(ArrayList map, boolean isMatchedDimension) {
		log.debug("In makeStatusNull method of AbstractClassifier ... start");
		MatchedDimension matchedDimension = null;
		MatchedTransaction matchedTransaction = null;
		if (isMatchedDimension) {
			for (int iMatchedDimension = 0; iMatchedDimension < map.size(); iMatchedDimension++) {
				matchedDimension = (MatchedDimension) map
						.get(iMatchedDimension);
				matchedDimension.setStatus(5); // setting
				// status
				// as
				// null.
			}
		} else {
			for (int iMatchedTransaction = 0; iMatchedTransaction < map.size(); iMatchedTransaction++) {
				matchedTransaction = (MatchedTransaction) map
						.get(iMatchedTransaction);
				matchedTransaction
						.setStatus(5); // setting
				// status
				// as
				// null.
			}

		}
		log.debug("In makeStatusNull method of AbstractClassifier ... end");
	}

	/**
	 * Method to strip out the weak matches from an array list of
	 * ClassificationMatch object
	 * 
	 * @param allMatches
	 * @return
	 */
	protected HashMap<String, ClassificationMatch> filterWeakMatches(
			ArrayList<ClassificationMatch> allMatches) {
		if (allMatches == null || allMatches.size() < 1) {
			return null;
		}

		HashMap<String, ClassificationMatch> bestMatches = new HashMap<String, ClassificationMatch>();

		ClassificationMatch alternative = null;

		for (ClassificationMatch match : allMatches) {
			if (match == null) {
				continue;
			}

			alternative = bestMatches.get(match.getConceptId());

			if (alternative != null && !(alternative.getScore() < match.getScore())) {
				continue;
			}

			bestMatches.put(match.getConceptId(), match);
		}

		return bestMatches;
	}

	/**
	 * Stub class to query the learning service with transaction data
	 * 
	 */
	public static class Sample implements Example {
		private String entry = null;

		@Override
		public String getAttribute(String tag) throws Exception {
			return this.entry;
		}

		public boolean next() throws Exception {
			return false;
		}

		public void setEntry(String entry) {
			this.entry = entry;
		}

	}// end Sample class

}
