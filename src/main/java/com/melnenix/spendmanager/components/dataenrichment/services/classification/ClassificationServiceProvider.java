/*
 * Holds one classification job's settings and the shared steps that save match results through a
 * DimensionAuxDaoInterface. setJobInformation copies the settings from a ClassificationParamVo
 * into protected fields, and everything else reads those fields, so it must run first. jobType is
 * the one setting it does not copy and must be set through setJobType. saveMatches turns grouped
 * MatchedDimension results into CategoryMatchVO rows and writes them. mapUnclassifiedNodes points
 * every node that is still unclassified at the knowledge base's uncategorized node, with score
 * "0.0" and status 2.
 */
package com.melnenix.spendmanager.components.dataenrichment.services.classification;

import com.fendano.Framework.Grid.dataenrichment.dataaccess.DataEnrichmentDBHelper;
import com.melnenix.kdd.analysis.projectionapi.DimensionEntry;
import com.melnenix.kdd.analysis.projectionapi.KBEntry;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.DimensionAuxDaoInterface;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.ClassificationServiceInterface;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.CategoryMatchVO;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.ClassificationParamVo;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.MatchedDimension;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.valueobjects.MatchedListData;
import com.melnenix.spendmanager.coreservices.dao.DaoFailedException;
import com.melnenix.spendmanager.coreservices.grid.spi.gridnode.GridTasksPropertyHandler;
import com.melnenix.spendmanager.utility.SqlUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import javax.naming.NamingException;
import javax.sql.DataSource;

import org.apache.log4j.Logger;

public abstract class ClassificationServiceProvider implements
		ClassificationServiceInterface {

	private static final Logger log = Logger
			.getLogger(ClassificationServiceProvider.class);

	/**
	 * Starting capacity for the match lists built here and in subclasses; the lists grow beyond it
	 * as needed.
	 */
	protected static final int INIT_SIZE = 10;

	/**
	 * setJobInformation does not set this field, so it keeps its value from setJobType; subclasses
	 * use it to work out the auxiliary dimension table name.
	 */
	protected int jobType;

	/**
	 * Holds the value returned by SqlUtils.formatEntityForSQL, not the raw name from the parameter
	 * object; the same applies to targetDimensionName and factFieldToEnrich.
	 */
	protected String dimensionName;

	protected String dimensionNameColumnName;

	protected String knownAttributes;

	protected String sourceKnownAttributes;

	protected String targetKnownAttributes;

	protected boolean rememberStructure;

	protected String nodeCreationDate;

	protected String createDateColumn;

	protected String shareTrainingSetResults;

	protected String trainingSetName;

	protected String kbType;

	protected String kbVersion;

	protected boolean doVenodrSemantics;

	protected String auxiliaryTableName;

	protected double minMatchScore;

	protected boolean classifyNodesWRTKB;

	protected boolean isDefaultUNSPSCDimension;

	protected String targetDimensionName;

	protected String targetDimensionNameColumnName;

	protected String uncategorizedDimensionNodeId;

	/**
	 * Comes from the grid property NO_OF_ED_BATCHES, not from the job's parameter object.
	 */
	protected int noOfBatches;

	protected String factTableName;

	protected String factFieldToEnrich;

	protected String cubeId;

	/**
	 * Copies each job setting into its field and logs it at debug level. The subclass calls this
	 * before anything reads kbType, kbVersion, knownAttributes or the date filters.
	 */
	protected void setJobInformation(
			ClassificationParamVo classificationVo) {

			dimensionName = SqlUtils
			.formatEntityForSQL(classificationVo.getDimensionName());
			log.debug("dimensionName = " + dimensionName);
			dimensionNameColumnName = classificationVo
					.getDimensionNameColumnName();
			log.debug("dimensionNameColumnName = " + dimensionNameColumnName);
			knownAttributes = classificationVo.getKnownAttributes();
			log.debug("knownAttributes = " + knownAttributes);
			sourceKnownAttributes = classificationVo.getSourceKnownAttributes();
			log.debug("sourceKnownAttributes = " + sourceKnownAttributes);
			targetKnownAttributes = classificationVo.getTargetKnownAttributes();
			log.debug("targetKnownAttributes = " + targetKnownAttributes);
			rememberStructure = classificationVo.isRememberStructure();
			log.debug("rememberStructure = " + rememberStructure);
			nodeCreationDate = classificationVo.getNodeCreationDate();
			log.debug("nodeCreationDate = " + nodeCreationDate);
			createDateColumn = classificationVo.getCreateDateColumn();
			log.debug("createDateColumn = " + createDateColumn);
			shareTrainingSetResults = classificationVo
					.getShareTrainingSetResults();
			log
					.debug("shareTrainingSetResults = "
							+ shareTrainingSetResults);
			trainingSetName = classificationVo.getTrainingSetName();
			log.debug("trainingSetName = " + trainingSetName);
			kbType = classificationVo.getKbType();
			log.debug("kbType = " + kbType);
			kbVersion = classificationVo.getKbVersion();
			log.debug("kbVersion = " + kbVersion);
			doVenodrSemantics = classificationVo.isDoVenodrSemantics();
			log.debug("doVenodrSemantics = " + doVenodrSemantics);
			minMatchScore = classificationVo.getMinMatchScore();
			log.debug("minMatchScore = " + minMatchScore);
			classifyNodesWRTKB = classificationVo.isClassifyNodesWrtKB();
			log.debug("classifyNodesWRTKB = " + classifyNodesWRTKB);
			isDefaultUNSPSCDimension = classificationVo
					.isDefaultUNSPSCDimension();
			log.debug("isDefaultUNSPSCDimension = "
					+ isDefaultUNSPSCDimension);
			targetDimensionName = SqlUtils
					.formatEntityForSQL(classificationVo.getTargetDimensionName());
			log.debug("targetDimensionName = " + targetDimensionName);
			targetDimensionNameColumnName = classificationVo
					.getTargetDimensionNameColumnName();
			log.debug("targetDimensionNameColumnName = "
					+ targetDimensionNameColumnName);
			uncategorizedDimensionNodeId = classificationVo
					.getUncategorizedDimensionNodeId();
			log.debug("uncategorizedDimensionNodeId = "
					+ uncategorizedDimensionNodeId);
			// If the property value is not a valid integer (null included), parseInt throws
			// NumberFormatException, and noOfBatches, factTableName, factFieldToEnrich and cubeId
			// keep their previous values.
			noOfBatches = Integer.parseInt(GridTasksPropertyHandler
					.getInstance().getProperty("NO_OF_ED_BATCHES"));
			log.debug("noOfBatches = " + noOfBatches);
			factTableName = classificationVo.getFactTableName();
			log.debug("factTableName = " + factTableName);
			factFieldToEnrich=SqlUtils.formatEntityForSQL(classificationVo.getFactFieldToEnrich());
			log.debug("factFieldToEnrich = "+factFieldToEnrich);
			cubeId = classificationVo.getCubeId();
	}

	/**
	 * Fetches the unclassified nodes in the index range [startDimIndex, endDimIndex] and writes
	 * one match row per node pointing at the knowledge base's uncategorized node. If there are no
	 * such nodes, or that node cannot be found, nothing is written.
	 */
	protected void mapUnclassifiedNodes(
			final DataSource cubeDataSource, final DataSource kbDataSource,
			int startDimIndex, int endDimIndex,
			DimensionAuxDaoInterface matchDao) throws DaoFailedException,
			NamingException {
		log.debug("In mapUnclassifiedNodes method ... start");
		// Passes Boolean.FALSE in the argument where doClassification passes its
		// classifyNodesWRTKB field.
		Collection unClassifiedDimEntryFinalList = matchDao
				.getUnclassifiedDimensionNodes(knownAttributes,
						rememberStructure, createDateColumn, nodeCreationDate,
						startDimIndex, endDimIndex, Boolean.FALSE,
						dimensionNameColumnName);

		if (unClassifiedDimEntryFinalList != null
				&& unClassifiedDimEntryFinalList.size() > 0) {
			log
					.debug("Number of DimensionEntry objects created :: "
							+ unClassifiedDimEntryFinalList.size());
			ClassificationServiceHelper classificationHelper = new ClassificationServiceHelper();

			DataEnrichmentDBHelper dataEnrichmentDBHelper = new DataEnrichmentDBHelper();
			// The returned array holds the concept table name at index 0; the subclass reads the
			// instance table name from index 1.
			String[] conceptInstanceTableNames = dataEnrichmentDBHelper
					.getPublishedKBTableName(kbType, kbVersion);
			String conceptTableName = conceptInstanceTableNames[0];
			log.debug("conceptTableName = " + conceptTableName);

			KBEntry uncategorizedNode = classificationHelper
					.getUncategorizedKBNode(conceptTableName, kbType,
							kbDataSource);
			log.debug("uncategorizedNode :: " + uncategorizedNode);
			DimensionEntry dimensionEntry = null;
			CategoryMatchVO matchedDimension = null;
			List<CategoryMatchVO> unClassifiedDimList = new ArrayList<CategoryMatchVO>(
					INIT_SIZE);
			// When the uncategorized KB node is missing, the collected nodes stay without a match
			// row and only a debug line is logged.
			if (uncategorizedNode != null) {
				for (final Iterator it = unClassifiedDimEntryFinalList
						.iterator(); it.hasNext();) {
					dimensionEntry = (DimensionEntry) it.next();
					matchedDimension = new CategoryMatchVO();
					matchedDimension
							.setDimentionId(dimensionEntry.getDimensionSysId());
					matchedDimension.setDimentionName(dimensionEntry
							.getDimensionNodeName());
					matchedDimension.setMatchId(uncategorizedNode.getKbId());
					// The score is stored as a string, so the fixed zero score is written as the
					// text "0.0".
					matchedDimension.setScore("0.0");
					matchedDimension.setMatchedHirarchyPath(uncategorizedNode
							.getFullTreePath());
					matchedDimension
							.setMatchedHirarchyIdPath(uncategorizedNode
									.getFullTreePathIds());
					matchedDimension.setPreviouslyAcceptedMatch(Boolean.FALSE);
					matchedDimension.setStatus(2);
					unClassifiedDimList.add(matchedDimension);
				}
				// Written as one batch after the loop. The list cannot be empty here because the
				// enclosing check requires at least one node.
				matchDao.createNewMatchs(unClassifiedDimList);
			} else {
				log.debug("UNCATEGORIZED Node Not Found ....");
			}
		}
		log.debug("In mapUnclassifiedNodes method ... end");
	}

	/**
	 * Goes over every dimension id key in the matched map and writes that id's matches as a
	 * separate createNewMatchs batch. If a batch fails, a new DaoFailedException is thrown without
	 * the original cause (which is only logged). Batches written before the failure are not undone
	 * here.
	 */
	public void saveMatches(final MatchedListData matchedListVO,
			DimensionAuxDaoInterface matchDao) throws DaoFailedException {

		final Set dimensionKeys = matchedListVO.getMatchedDimensionMap()
				.keySet();
		final Iterator keys = dimensionKeys.iterator();
		while (keys.hasNext()) {
			// The map keys are turned into strings with toString before they are used to look up
			// each id's match list.
			final String dimensionId = keys.next().toString();

			final List<MatchedDimension> matches = matchedListVO
					.getMatchedDimensionList(dimensionId);
			// Get match results
			CategoryMatchVO categoryMatch = null;
			final List listOfMatches = new ArrayList();
			for (final MatchedDimension matchedDimension : matches) {
				categoryMatch = new CategoryMatchVO();
				categoryMatch.setDimentionId(matchedDimension
						.getDimensionSYSID());
				categoryMatch.setDimentionName(matchedDimension.getNodeName());
				categoryMatch.setMatchId(matchedDimension.getRid());
				// Concatenating with an empty string turns the numeric score into text, for
				// example 0.85 becomes "0.85".
				categoryMatch.setScore(matchedDimension.getScore() + "");
				categoryMatch.setMatchedHirarchyPath(matchedDimension
						.getFullTreePath());
				categoryMatch.setMatchedHirarchyIdPath(matchedDimension
						.getFullTreePathIds());
				categoryMatch.setPreviouslyAcceptedMatch(matchedDimension
						.getPreviouslyAcceptedMatch());
				categoryMatch.setStatus(matchedDimension.getStatus());

				listOfMatches.add(categoryMatch);
			}
			try {
				matchDao.createNewMatchs(listOfMatches);
			} catch (DaoFailedException e) {
				log.error("Failed to save Classification Data (Best Matches) to DB", e);
				throw new DaoFailedException("Failed to save matches");
			}
		}
	}

	/**
	 * Reads kbType and kbVersion, so it returns meaningful table names only after
	 * setJobInformation. Index 0 is the concept table and index 1 the instance table.
	 */
	public String[] getConceptAndInstanceTableNames() {
		DataEnrichmentDBHelper dataEnrichmentDBHelper = new DataEnrichmentDBHelper();
		String[] conceptInstanceTableNames = dataEnrichmentDBHelper
				.getPublishedKBTableName(kbType, kbVersion);
		return conceptInstanceTableNames;
	}

	public int getJobType() {
		return jobType;
	}

	public void setJobType(int jobType) {
		this.jobType = jobType;
	}
}
