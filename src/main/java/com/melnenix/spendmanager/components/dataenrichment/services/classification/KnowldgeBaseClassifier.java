/*
 * Classifies each dimension entry of a request against a knowledge base and collects the closest
 * concepts for each entry into a MatchedListData. getBestMatches first copies the request into
 * instance fields through setAttributes. It then uses kbType to pick a path. The supplier path
 * asks a vendor classifier for the top matches of each entry. The UNSPSC path loads every concept
 * from the database and maps the commodity classifier's results onto them. Both paths turn scores
 * into distances (1 minus score), keep those at or below minMatchScore, cap the matches per entry
 * and release the classifier's indices when done.
 */
package com.melnenix.spendmanager.components.dataenrichment.services.classification;

import com.fendano.Framework.Grid.dataenrichment.data.ConceptData;
import com.fendano.Framework.Grid.dataenrichment.dataaccess.DataEnrichmentDBHelper;
import com.fendano.Utility.PerfStats;
import com.melnenix.kdd.analysis.projectionapi.DimensionEntry;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.DataEnrichmentDaoHelper;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.exceptions.ClassificationFailedException;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.ClassificationInfoVO;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.MatchedDimension;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.MatchedListData;
import com.melnenix.spendmanager.components.knowledgebase.spi.classification.BestMatch;
import com.melnenix.spendmanager.components.knowledgebase.spi.classification.ClassificationMatch;
import com.melnenix.spendmanager.components.knowledgebase.spi.classification.Classifier;
import com.melnenix.spendmanager.coreservices.dao.DaoFailedException;
import com.ibatis.sqlmap.client.event.RowHandler;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.TreeMap;

import javax.sql.DataSource;

import org.apache.log4j.Logger;

public class KnowldgeBaseClassifier extends AbstractClassifier {

	/**
	 * These fields hold the state of the current call: setAttributes overwrites them on each call,
	 * classifyForSupplierKb rewrites kbVersion in place, and both paths may replace matchedListVO.
	 */
	String conceptTableName;
	String instanceTableName;
	DataSource kbdataSource;
	Collection dimensionEntryList;
	MatchedListData matchedListVO;
	/**
	 * Upper bound on the distance (1 minus the classifier score) that a match may have and still
	 * be kept.
	 */
	double minMatchScore;
	String kbVersion;
	String kbType;
	String knownAttributes;
    
	private static final Logger log = Logger.getLogger(KnowldgeBaseClassifier.class);

	/**
	 * Returns null for any kbType other than "Supplier" or "UNSPSC"; the comparison is exact and
	 * case-sensitive.
	 */
	public MatchedListData getBestMatches(ClassificationInfoVO classificationInfo) throws ClassificationFailedException {
		setAttributes(classificationInfo);
		MatchedListData returnList = null;

		if (this.kbType.equals("Supplier")) {
			returnList = classifyForSupplierKb();
		} else if (this.kbType.equals("UNSPSC")) {
			returnList = classifyForUnspscKb();
		}

		return returnList;
	}

	private void setAttributes(ClassificationInfoVO classificationVO) {
		this.conceptTableName = classificationVO.getConceptTableName();
		this.instanceTableName = classificationVO.getInstanceTableName();
		this.kbdataSource = classificationVO.getKbDataSource();
		this.dimensionEntryList = classificationVO.getDimensionEntryList();
		this.matchedListVO = classificationVO.getMatchedListVO();
		this.minMatchScore = classificationVO.getMinMatchScore();
		this.kbVersion = classificationVO.getKbVersion();
		this.kbType = classificationVO.getKbType();
		this.knownAttributes = classificationVO.getKnownAttributes();
	}

	private MatchedListData classifyForSupplierKb() throws ClassificationFailedException {

		Classifier classifier = null;
		PerfStats.EventDuration ed1 = new PerfStats.EventDuration("03_captureBestMatchesWRTKB()");
		log.debug("in captureBestMatches method of KnowldgeBaseClassifier ... start");
		// Matches are added into the caller's MatchedListData when one was supplied, so results
		// accumulate in it; a null entry list returns it with nothing added.
		if (matchedListVO == null)
			matchedListVO = new MatchedListData();
		if (this.dimensionEntryList == null)
			return matchedListVO;

		DimensionEntry dimensionEntry = null;
		MatchedDimension newMatchedDimension = null;
		TreeMap map = new TreeMap();
		int dimensionId = 0;
		log.info("KnowldgeBaseClassifier.classifyForSupplierKb kbVersion before " + kbVersion);
		// turn "name(1.2)" into "name/_1_2"
		if (kbVersion.indexOf("(") != -1) {
			// Example: "Vendors(2.1)" becomes "Vendors/_2_1". Assumes a ")" follows the "(";
			// without one, indexOf returns -1 and substring throws.
			kbVersion = kbVersion.substring(0, kbVersion.indexOf("(")) + "/_" + kbVersion.substring(kbVersion.indexOf("(") + 1, kbVersion.indexOf(")")).replace('.', '_');
			log.info("KnowldgeBaseClassifier.classifyForSupplierKb kbVersion after " + kbVersion);
		}
		try {
			double score = 0.0;
			// The classifier is looked up by the rewritten version in lower case, e.g.
			// "vendors/_2_1".
			classifier = getVendorClassifier(kbVersion.toLowerCase());
			ed1.endEvent();
			Iterator it = this.dimensionEntryList.iterator();
			while (it.hasNext()) {
				PerfStats.EventDuration ed2 = new PerfStats.EventDuration("04_captureBestMatchesWRTKB()");
				dimensionEntry = (DimensionEntry) it.next();
				dimensionId = dimensionEntry.getDimensionSysId();
				Collection<ClassificationMatch> matchedDimList = null;
				try {
					
					// Comma-separated known attribute names are mapped to their positions, e.g.
					// "name,city" gives {name=0, city=1}, and a null or empty string gives an
					// empty map. The map is rebuilt and set on the classifier configuration for
					// every entry.
					HashMap knownAttributesIndex = new HashMap();
					if (this.knownAttributes != null && this.knownAttributes.length() > 0) {
						StringTokenizer tokenizer = new StringTokenizer(this.knownAttributes, ",");
						int index = 0;
						while (tokenizer.hasMoreTokens()) {
							knownAttributesIndex.put(tokenizer.nextToken(), index);
							index++;
						}
					}
					
					classifier.getConfiguration().setKnownAttributes(knownAttributesIndex);
					ed2.endEvent();
					matchedDimList = classifier.getTopMatches(dimensionEntry);
				} catch (Exception ex) {
					// A failure for one entry is only logged: matchedDimList stays null, so that
					// entry gets no matches and the loop moves on.
					log.error("Could not classify the dimension name '" + dimensionEntry.getName() + "' using lucene indixes for supplier KB", ex);
				}
				PerfStats.EventDuration ed3 = new PerfStats.EventDuration("08_captureBestMatchesWRTKB()");
				if (matchedDimList != null) {
					Iterator k = matchedDimList.iterator();
					while (k.hasNext()) {

						ClassificationMatch luceneDimensionEntryVo = (ClassificationMatch) k.next();
						
						// Turns the classifier score into a distance where lower means closer, so
						// a match score of 1 gives 0.
						score = 1 - luceneDimensionEntryVo.getScore();
						log.debug("score = " + score);
						// An exact distance of 0 is replaced by 0.4 times one minus the
						// needlemanWunschDistance score between the entry name and the instance
						// name. For example, a score of 0.25 gives 0.4 * 0.75 = 0.3. A failure
						// here aborts the whole classification.
						if (score == 0) {
							try {

								double alternativeScore = 1 - needlemanWunschDistance.score(dimensionEntry.getDimensionNodeName(), luceneDimensionEntryVo.getInstanceName());
								score = 0.4 * alternativeScore;
								log.info("Adjusted score for '" + dimensionEntry.getDimensionNodeName() + "' to " + score);
							} catch (Exception ignore) {
								log.error("Could not adjust score for:" + dimensionEntry.getDimensionNodeName() + " and "+ luceneDimensionEntryVo.getInstanceName(), ignore);
								throw new ClassificationFailedException("Could not adjust score for:"+ dimensionEntry.getDimensionNodeName() + " and "+ luceneDimensionEntryVo.getInstanceName(), ignore);
								}
						}

						// Matches farther than minMatchScore are dropped; the kept match gets the
						// instance name and id appended to the tree path strings after a '>'
						// separator.
						if (score <= this.minMatchScore) {
							newMatchedDimension = new MatchedDimension(dimensionEntry.getDimensionSysId(), dimensionEntry.getDimensionNodeName(),
									luceneDimensionEntryVo.getInstanceId(), score, luceneDimensionEntryVo.getFullTreePath() + ">" + luceneDimensionEntryVo.getInstanceName(), luceneDimensionEntryVo.getFullTreePathId() + ">" + luceneDimensionEntryVo.getInstanceId(),
									5, Boolean.FALSE);
							// TreeMap keys are scores, and matches with the same score share a
							// list under one key. Iteration runs in ascending order,
							// which means the smallest distances are taken first.
							if (bestMatchesValue > bestmatchesConfiguredValue) {
								ArrayList sameScore = (ArrayList) map.get(new Double(score));
								if (sameScore == null) {
									sameScore = new ArrayList();
									map.put(new Double(score), sameScore);
								}
								sameScore.add(newMatchedDimension);
							} else {
								// Without grouping, every accepted match is added directly with no
								// cap, and resetStatus is reapplied to this dimension's whole list
								// after each add.
								this.matchedListVO.addToMatchedDimensionList(newMatchedDimension, Integer.toString(dimensionId));
								resetStatus(this.matchedListVO.getMatchedDimensionList(Integer.toString(dimensionId)), Boolean.TRUE);

							}
						}
					}
					if (!map.isEmpty()) {
						Set set = map.keySet();
						Iterator iterator = set.iterator();
						int iteratorCount = 0;
						// Takes grouped matches, lowest distance first, until
						// bestmatchesConfiguredValue have been added. For example, with a cap of 2
						// and distances 0.1, 0.1 and 0.2, only the two 0.1 matches are kept.
						while (iterator.hasNext() && iteratorCount < bestmatchesConfiguredValue) {
							Iterator sameScoreIt = ((ArrayList) map.get(iterator.next())).iterator();
							while (sameScoreIt.hasNext() && iteratorCount < bestmatchesConfiguredValue) {
								newMatchedDimension = (MatchedDimension) sameScoreIt.next();
								this.matchedListVO.addToMatchedDimensionList(newMatchedDimension, Integer.toString(dimensionId));
								resetStatus(this.matchedListVO.getMatchedDimensionList(Integer.toString(dimensionId)), Boolean.TRUE);
								iteratorCount++;
							}
						}
						// Cleared so that groups from this entry do not carry into the next one.
						map.clear();
					}

				}
				ed3.endEvent();
			}
		} catch (Exception ex) {
			// Any failure, including the score-adjustment exception, is wrapped in a new
			// ClassificationFailedException.
			log.error("Got an exception", ex);
			throw new ClassificationFailedException("Knowledge base classification failed", ex);
		} finally {
			// Indices are released on failure as well as on success; an error while releasing is
			// only logged, so it does not replace the result or the exception already thrown.
			if(classifier != null) {
				try {
					classifier.getConfiguration().releaseIndices();
				}catch (Exception ignore){
					log.error("Got an exception while closing Lucene index", ignore);
				}
			}
		}
		log.debug("in captureBestMatches method of KnowldgeBaseClassifier ... end");
		return this.matchedListVO;
	}

	private MatchedListData classifyForUnspscKb() throws ClassificationFailedException {

		log.debug("in captureBestNBMatchesWRTKB method of KnowldgeBaseClassifier ... start");
		// An empty or null entry list returns matchedListVO as it came from the request, before
		// the null check below, so the result may be null.
		if (this.dimensionEntryList == null || this.dimensionEntryList.size() < 1) {
			return this.matchedListVO;
		}
		if (this.matchedListVO == null)
			this.matchedListVO = new MatchedListData();

		boolean createNewMatchedDimension = Boolean.FALSE;
		int noOfBestmatchesCaptured = 0;
		ArrayList dimensionMap = null;
		HashMap concepts = new HashMap(0);
		DimensionEntry dimensionEntry = null;
		int dimensionId = 0;
		DataEnrichmentDBHelper helper = new DataEnrichmentDBHelper();
		String kbVer = DataEnrichmentDaoHelper.parseKnowledgeBaseVersionNumber(kbVersion);
		try {
			// Each row becomes a ConceptData stored under its upper-cased ID; the map is later
			// looked up by the concept id the classifier returns.
			RowHandler rowHandler = new RowHandler() {
				public void handleRow(Object valueObject) {
					Map row = (Map) valueObject;
					String conceptId = ((String) row.get("ID")).toUpperCase();
					ConceptData concept = new ConceptData((String) row.get("ID"), (String) row.get("FULL_TREE_PATH"), (String) row.get("FULL_TREE_PATH_IDS"));
					concepts.put(conceptId, concept);
				}
			};
			// The database lookup uses the parsed version number, while the classifier below is
			// fetched with kbVersion as it was given.
			helper.getConcepts(rowHandler, kbVer, kbType, this.kbdataSource);
		} catch (DaoFailedException e) {
			// A database failure aborts before any entry is classified.
			log.error("Failed to capture best matches", e);
			throw new ClassificationFailedException("Classification failed.", e);
		}

		if (concepts != null) {
			log.debug("No of Concepts :: " + concepts.size());
		}
		Classifier classifier = getCommodityClassifier(kbVersion);
		String nodeId = null;
		double score = 0.0;
		ConceptData conceptData = null;
		Sample sample = new Sample();
		BestMatch vqMatches = null;
		try {
			Iterator it = dimensionEntryList.iterator();
			while (it.hasNext()) {
				dimensionEntry = (DimensionEntry) it.next();
				dimensionId = dimensionEntry.getDimensionSysId();
				// The counter restarts for each entry, so the cap applies to each dimension
				// separately; the one Sample object is reused with the new entry name.
				noOfBestmatchesCaptured = 0;
				sample.setEntry(dimensionEntry.getDimensionNodeName());
				vqMatches = null;
				try {
					// vqMatches is reset for each entry, so if classify throws, no matches are
					// recorded for this entry.
					vqMatches = classifier.classify(sample);
				} catch (Exception ignore) {
					log.error("Got an exception while classifying an entry:" + dimensionEntry.getDimensionNodeName(), ignore);
				}
				if (vqMatches != null) {
					ArrayList<ClassificationMatch> topMatches = vqMatches.getAllMatches();
					// Only the matches left by filterWeakMatches are considered, in the order of
					// its map's values.
					Iterator i = filterWeakMatches(topMatches).values().iterator();
					while (i.hasNext()) {
						ClassificationMatch vqMatch = (ClassificationMatch) i.next();
						createNewMatchedDimension = Boolean.FALSE;
						if (vqMatch != null) {
							nodeId = vqMatch.getConceptId();
							if (nodeId != null) {
								log.debug("***nodeId :: " + nodeId);
								score = 1 - vqMatch.getScore();
								if (score <= minMatchScore) {
									// Concept ids missing from the loaded concepts are logged and
									// skipped.
									conceptData = (ConceptData) concepts.get(nodeId);
									if (conceptData != null) {
										if (noOfBestmatchesCaptured < bestmatchesConfiguredValue) {
											createNewMatchedDimension = Boolean.TRUE;
										} else {
											// list is full: replace the weakest match if this one is better
											dimensionMap = this.matchedListVO.getMatchedDimensionList(Integer.toString(dimensionId));
											// The position returned by getHighestScoreObject names
											// the stored match to compare against. The new match
											// replaces it only if its distance is strictly lower:
											// a new 0.3 replaces a stored 0.4, but a new 0.4 does
											// not.
											int iLowestScorePos = getHighestScoreObject(dimensionMap, Boolean.TRUE);
											MatchedDimension matchedDimensionTemp = (MatchedDimension) dimensionMap.get(iLowestScorePos);
											if (score < matchedDimensionTemp.getScore()) {
												dimensionMap.remove(iLowestScorePos);
												createNewMatchedDimension = Boolean.TRUE;
											}
										}
										if (createNewMatchedDimension) {
											// The concept's UNSPSC id and stored tree paths are
											// used here, whereas the supplier path builds the
											// paths from the match itself.
											this.matchedListVO.addToMatchedDimensionList(new MatchedDimension(dimensionEntry.getDimensionSysId(), dimensionEntry.getDimensionNodeName(), conceptData.getUnspscId(), score, conceptData.getFulltreepath(), conceptData.getFulltreepathids(), 5, Boolean.FALSE), Integer.toString(dimensionId));
											resetStatus(this.matchedListVO.getMatchedDimensionList(Integer.toString(dimensionId)), Boolean.TRUE);
											noOfBestmatchesCaptured++;
										}

									} else {
										log.debug("ConceptData not found for :: " + nodeId);
									}
								} else {
									log.debug("Mapping Node Found...");
								}
							}
						}
					}
				}
			}
		} finally {
			// Indices are released however the loop ends; unlike the supplier path, exceptions
			// other than those from classify propagate without being wrapped.
			classifier.getConfiguration().releaseIndices();
		}
		log.debug("in captureBestNBMatchesWRTKB method of KnowldgeBaseClassifier ... end");
		return this.matchedListVO;
	}



	/**
	 * Prefixes each character found in specialCharacters with a backslash, e.g. a+b becomes a\+b;
	 * null or empty input is returned unchanged.
	 */
	public static String processSpecialCharacters(String query) {
		String specialCharacters = "+-&|!(){}[]^\"~*?:\\";
		if (query == null || query.length() == 0) {
			return query;
		} else {
			StringBuffer strBuffer = new StringBuffer(query);
			int strLength = strBuffer.length();

			char c;
			for (int i = 0; i < strLength; i++) {
				c = strBuffer.charAt(i);
				if (specialCharacters.indexOf(c) != -1) {
					// insert(i++) moves the index onto the original character, so the next step
					// moves past it instead of escaping it again. strLength grows so the loop
					// covers the longer buffer.
					strBuffer.insert(i++, '\\');
					strLength++;
				}
			}
			return strBuffer.toString();
		}
	}

	/**
	 * Drops only space characters, e.g. "a b  c" becomes "abc"; tabs and other whitespace stay,
	 * and null or empty input is returned unchanged.
	 */
	public String removeSpaces(String str) {

		if (str == null || str.length() == 0) {
			return str;
		}
		StringTokenizer tokenizer = new StringTokenizer(str, " ");
		StringBuffer bufer = new StringBuffer();
		while (tokenizer.hasMoreTokens()) {
			bufer.append(tokenizer.nextToken());
		}
		return bufer.toString();
	}


}
