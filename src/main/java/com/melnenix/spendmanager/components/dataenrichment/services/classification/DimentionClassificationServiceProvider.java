/*
 * Classifies the nodes of one dimension, within an index range, in three passes that share one
 * DAO. First it matches the source nodes against a target dimension in batches with
 * ExistingDimentionClassifier. If classifyNodesWRTKB is set, it then matches the nodes still
 * unclassified against the knowledge base with KnowldgeBaseClassifier. Last, it points whatever is
 * still unclassified at the cube dimension's uncategorized node. Each pass saves its results
 * before the next pass asks the DAO for unclassified nodes.
 */
package com.melnenix.spendmanager.components.dataenrichment.services.classification;

import com.melnenix.kdd.analysis.projectionapi.DimensionEntry;
import com.melnenix.spendmanager.components.cubemanagement.spi.CubeManagementGridServiceProvider;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.DataEnrichmentDaoHelper;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.DataEnrichmentDaoProvider;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.DimensionAuxDaoInterface;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.DimensionDaoInterface;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.exceptions.ClassificationFailedException;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.CategoryMatchVO;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.ClassificationInfoVO;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.ClassificationParamVo;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.DimensionNode;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.MatchedDimension;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.MatchedListData;
import com.melnenix.spendmanager.utility.SqlUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.sql.DataSource;

import org.apache.log4j.Logger;

public class DimentionClassificationServiceProvider extends
		ClassificationServiceProvider {

	private static final Logger log = Logger
			.getLogger(DimentionClassificationServiceProvider.class);

	/**
	 * Runs the three passes for nodes startDimIndex to endDimIndex. Any exception, whether from
	 * the DAOs, the classifiers or number parsing, is logged and rethrown as a
	 * ClassificationFailedException.
	 */
	public void doClassification(final DataSource cubeDataSource,
			final DataSource kbDataSource,
			final ClassificationParamVo classificationVo, int startDimIndex,
			int endDimIndex) throws ClassificationFailedException {
		log
				.debug("In doClassification method of DimentionClassificationServiceProvider ... start!!!");
		try {
					// This must come first, because every field read below, including noOfBatches,
					// is filled here.
					setJobInformation(classificationVo);

					DimensionAuxDaoInterface matchDao = DataEnrichmentDaoProvider
							.getDimensionMatchDaoImpl();

					// The DAO is bound to the cube data source and dimension before any of the
					// queries and writes below.
					matchDao.init(cubeDataSource, dimensionName);
					// The auxiliary table name depends on jobType, so setJobType must have been
					// called before this method.
					Collection dimensionEntryList = CubeManagementGridServiceProvider
							.getCubeManagementGridService().getDimensionList(
									SqlUtils.formatEntityForSQL(dimensionName),
									DataEnrichmentDaoHelper.getAuxiliaryDimTabName(dimensionName,jobType),
									dimensionNameColumnName, cubeDataSource,
									sourceKnownAttributes, rememberStructure,
									createDateColumn, nodeCreationDate,
									startDimIndex, endDimIndex,doVenodrSemantics);
					ClassificationServiceHelper classificationHelper = new ClassificationServiceHelper();
					// If the range has no source entries, all three passes are skipped and nothing
					// is written.
					if (dimensionEntryList != null
							&& dimensionEntryList.size() > 0) {
						log
								.debug("Number of DimensionEntry objects created :: "
										+ dimensionEntryList.size());

						// Returns two comma-separated strings of batch start and end indexes that
						// are read in pairs. For example, "1,101" with "100,200" gives the batches
						// 1–100 and 101–200.
						String[] edStartEndIndexes = classificationHelper
								.getStartEndIndexesForED(targetDimensionName,
										noOfBatches, cubeDataSource);
						String startIndexes = edStartEndIndexes[0];
						String endIndexes = edStartEndIndexes[1];
						log.debug("startIndexes = " + startIndexes);
						log.debug("endIndexes = " + endIndexes);
						ArrayList unClassifiedDimList = new ArrayList(
								INIT_SIZE);
						MatchedDimension matchedDimension = null;
						DimensionEntry dimensionEntry = null;
						// If either string is null, only the target-dimension pass is skipped; the
						// knowledge base and uncategorized passes still run.
						if (startIndexes != null && endIndexes != null) {
							int startIndex = 0;
							int endIndex = 0;
							StringTokenizer startIndexTokenizer = new StringTokenizer(
									startIndexes, ",");
							StringTokenizer endIndexTokenizer = new StringTokenizer(
									endIndexes, ",");
							// One MatchedListData is passed into the first batch. Each batch's
							// result replaces it and is passed into the next batch, so the single
							// saveMatches call after the loop writes what the last batch returned.
							MatchedListData matchedListVO = new MatchedListData();
							matchedListVO.setDimensionName(dimensionName);
							// The loop stops when the shorter token list runs out, so any extra
							// start or end tokens are ignored.
							while (startIndexTokenizer.hasMoreElements()
									&& endIndexTokenizer.hasMoreElements()) {
								startIndex = Integer
										.parseInt(startIndexTokenizer
												.nextToken());
								endIndex = Integer.parseInt(endIndexTokenizer
										.nextToken());
								log.debug("startIndex = " + startIndex);
								log.debug("endIndex = " + endIndex);
								ClassificationInfoVO classificationVO = new ClassificationInfoVO();
								classificationVO
										.setTargetDimensionName(targetDimensionName);
								classificationVO
										.setTargetKnownAttributes(targetKnownAttributes);
								classificationVO
										.setTargetDimensionColumnName(targetDimensionNameColumnName);
								classificationVO
										.setCubeDataSource(cubeDataSource);
								classificationVO.setStartIndex(startIndex);
								classificationVO.setEndIndex(endIndex);
								classificationVO
										.setDimensionEntryList(dimensionEntryList);
								classificationVO.setMatchedListVO(matchedListVO);
								classificationVO.setMinMatchScore(minMatchScore);
								classificationVO.setKbDataSource(kbDataSource);
								classificationVO
										.setDefaultUNSPSCDimension(isDefaultUNSPSCDimension);
								classificationVO
										.setDoVenodrSemantics(doVenodrSemantics);
								ExistingDimentionClassifier edClassifier = new ExistingDimentionClassifier();
								matchedListVO = edClassifier
										.getBestMatches(classificationVO);
							}

							saveMatches(matchedListVO, matchDao);
						}

						if (classifyNodesWRTKB) {
							log
									.debug("Classify unclassified dimension nodes WRT KB");
							// Passes the flag's value (true here), which the final query below
							// also uses.
							Collection unClassifiedDimensionEntryList = matchDao
									.getUnclassifiedDimensionNodes(
											knownAttributes, rememberStructure,
											createDateColumn,
											nodeCreationDate, startDimIndex,
											endDimIndex, classifyNodesWRTKB,
											dimensionNameColumnName);

							if (unClassifiedDimensionEntryList != null
									&& unClassifiedDimensionEntryList.size() > 0) {

								String[] conceptAndInstanceTableNames = getConceptAndInstanceTableNames();
								ClassificationInfoVO classificationVO = new ClassificationInfoVO();
								classificationVO
										.setConceptTableName(conceptAndInstanceTableNames[0]);
								classificationVO
										.setInstanceTableName(conceptAndInstanceTableNames[1]);
								classificationVO.setKbDataSource(kbDataSource);
								// The knowledge base classifier receives only the unclassified
								// subset left after the target dimension pass.
								classificationVO
										.setDimensionEntryList(unClassifiedDimensionEntryList);
								classificationVO.setMinMatchScore(minMatchScore);
								classificationVO.setKbVersion(kbVersion);
								classificationVO.setKbType(kbType);
								// Set to null, so the knowledge base classifier gets no known
								// attributes.
								classificationVO.setKnownAttributes(null);
								MatchedListData matchedListVO = new MatchedListData();
								matchedListVO.setDimensionName(dimensionName);
								classificationVO.setMatchedListVO(matchedListVO);
								KnowldgeBaseClassifier kbClassifier = new KnowldgeBaseClassifier();
								matchedListVO = kbClassifier
										.getBestMatches(classificationVO);
								saveMatches(matchedListVO, matchDao);

							}
						}
						// Run after both earlier passes have saved their results, so it returns
						// only the nodes that neither pass matched.
						Collection unClassifiedDimEntryFinalList = matchDao
								.getUnclassifiedDimensionNodes(knownAttributes,
										rememberStructure, createDateColumn,
										nodeCreationDate, startDimIndex,
										endDimIndex, classifyNodesWRTKB,
										dimensionNameColumnName);

						if (unClassifiedDimEntryFinalList != null
								&& unClassifiedDimEntryFinalList.size() > 0) {
							log
									.debug("noOfUnclassifiedNodes :: "
											+ unClassifiedDimEntryFinalList
													.size());
							DimensionDaoInterface dimensionDao = DataEnrichmentDaoProvider
									.getDimensionDaoImpl();
							// Both init overloads are called, the first with the data source and
							// the second with cubeId, before the uncategorized node is looked up.
							dimensionDao.init(cubeDataSource, dimensionName);
							dimensionDao.init(cubeId, dimensionName);
							DimensionNode uncategorizedDimensionNode = dimensionDao
									.getUncategorizedNode();
							log.debug("uncategorizedMatchedDimension :: "
									+ uncategorizedDimensionNode);

							// If no uncategorized node exists, the list stays empty and the write
							// below runs with no rows.
							if (uncategorizedDimensionNode != null) {
								for (final Iterator it = unClassifiedDimEntryFinalList
										.iterator(); it.hasNext();) {
									dimensionEntry = (DimensionEntry) it
											.next();
									// Skip nodes with a SYSID below 3
									if (dimensionEntry.getDimensionSysId() < 3) {
										continue;
									}
									matchedDimension = new MatchedDimension();
									matchedDimension
											.setDimensionSYSID(dimensionEntry
													.getDimensionSysId());
									matchedDimension
											.setNodeName(dimensionEntry
													.getDimensionNodeName());
									// The node id is turned into a string by concatenation,
									// because the match id is held as text.
									matchedDimension
											.setRid(uncategorizedDimensionNode
													.getId()
													+ "");
									matchedDimension
											.setScore(0.0);
									matchedDimension
											.setFullTreePath(uncategorizedDimensionNode
													.getFullTreePath());
									matchedDimension
											.setFullTreePathIds(uncategorizedDimensionNode
													.getFullTreeIdPath());
									matchedDimension
											.setPreviouslyAcceptedMatch(Boolean.FALSE);
									matchedDimension
											.setStatus(2);
									unClassifiedDimList.add(matchedDimension);
								}
							} else {
								log.debug("UNCATEGORIZED Node Not Found ....");
							}
							// Converts the rows to CategoryMatchVO the same way saveMatches does,
							// but as one flat batch with no grouping by dimension id and no
							// wrapping of DAO failures.
							final List<MatchedDimension> matches = unClassifiedDimList;
							// Get match results
							CategoryMatchVO categoryMatch = null;
							final List listOfMatches = new ArrayList();
							for (final MatchedDimension match : matches) {
								categoryMatch = new CategoryMatchVO();
								categoryMatch.setDimentionId(match
										.getDimensionSYSID());
								categoryMatch.setDimentionName(match
										.getNodeName());
								categoryMatch.setMatchId(match.getRid());
								categoryMatch.setScore(match.getScore() + "");
								categoryMatch.setMatchedHirarchyPath(match
										.getFullTreePath());
								categoryMatch.setMatchedHirarchyIdPath(match
										.getFullTreePathIds());
								categoryMatch
										.setPreviouslyAcceptedMatch(match
												.getPreviouslyAcceptedMatch());
								categoryMatch.setStatus(match.getStatus());

								listOfMatches.add(categoryMatch);
							}
							matchDao.createNewMatchs(listOfMatches);
						}
					}
				} catch (Exception dimClassificationFailedException) {
					log.error("Dimension Classification Failed",
							dimClassificationFailedException);
					throw new ClassificationFailedException("19: Dimention Classification Failed",
							dimClassificationFailedException);
				}
		log
				.debug("In doClassification method of DimentionClassificationServiceProvider ... end!!!");
	}	
}
