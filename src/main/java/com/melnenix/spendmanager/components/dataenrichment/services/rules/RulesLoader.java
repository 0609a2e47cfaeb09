/*
 * Turns imported enrichment rules into stored rule rows. The input is either an XML feedback
 * document or a delimited base rule file whose rows each become a map rule. Both loadRules
 * variants set the shared rulesRequest field and then call processFeedback. That method saves the
 * raw file through the RuleDao, uses the returned id as the source id, and inserts add, rename,
 * move and map rules in that order. Add rules are processed first, and each one records its
 * consequence string against its feedback id in nameFeedbackIdMap, where later rules look for a
 * parent the DAO does not return. Conditions and consequences are strings built from control
 * characters: char 4 ends an entry, char 5 separates dimension, name and id, and chars 7 and 6
 * surround a virtual node name.
 */
package com.melnenix.spendmanager.components.dataenrichment.services.rules;

import com.fendano.Framework.JobController.ErrorDirUtils;
import com.fendano.Utility.UID;
import com.melnenix.spendmanager.components.cube.cmdd.entities.DataFileFieldImpl;
import com.melnenix.spendmanager.components.cube.common.CubeHelper;
import com.melnenix.spendmanager.components.cube.spi.cmdd.dbviews.DbView;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Cube;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.DataFileField;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Dimension;
import com.melnenix.spendmanager.components.cube.spi.cmdd.entities.Field;
import com.melnenix.spendmanager.components.cube.spi.cuberegistry.CubeConfiguration;
import com.melnenix.spendmanager.components.cube.spi.io.data.Record;
import com.melnenix.spendmanager.components.cube.spi.io.data.RecordMetadata;
import com.melnenix.spendmanager.components.dataenrichment.services.dao.DataEnrichmentDaoHelper;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.spi.RuleInfoValue;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.spi.exceptions.InvalidBaseRuleFileException;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.spi.exceptions.NonExistingDimensionException;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.spi.exceptions.RulesLoadingFailedException;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.spi.exceptions.SkipRuleException;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.xml.SAEMRequest;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.xml.SAEMRequest.ACUser;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.xml.SAEMRequest.AbstractRule;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.xml.SAEMRequest.AddRule;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.xml.SAEMRequest.Destination;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.xml.SAEMRequest.DrillPoint;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.xml.SAEMRequest.FeedBackChanges;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.xml.SAEMRequest.MapRule;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.xml.SAEMRequest.MoveRule;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.xml.SAEMRequest.NodeObject;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.xml.SAEMRequest.RenameRule;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.xml.SAEMRequest.VirtualNode;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.xml.SAEMRequestService;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.dao.RuleDao;
import com.melnenix.spendmanager.coreservices.dao.DaoFailedException;
import com.melnenix.spendmanager.dataloading.builder.readers.FileItemReaderBuilder;
import com.melnenix.spendmanager.dataloading.spi.etl.transformation.FieldSetHolder;
import com.melnenix.spendmanager.dataloading.spi.etl.transformation.RecordMapping;
import com.melnenix.spendmanager.dataloading.spi.etl.transformation.RecordMappingTransformation;
import com.melnenix.spendmanager.framework.errorfile.DataOutputException;
import com.melnenix.spendmanager.framework.errorfile.ErrorFileWriter;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

import org.apache.commons.collections.iterators.ArrayListIterator;
import org.apache.commons.io.input.CloseShieldInputStream;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.batch.item.ExecutionContext;
import org.springframework.batch.item.NoWorkFoundException;
import org.springframework.batch.item.ParseException;
import org.springframework.batch.item.UnexpectedInputException;
import org.springframework.batch.item.support.AbstractBufferedItemReaderItemStream;
import org.springframework.batch.item.transform.ItemTransformer;
import org.springframework.util.Assert;

/**
 * Keeps per-load state in the rulesRequest and nameFeedbackIdMap fields, so each loadRules call
 * replaces what the previous call left there.
 */
public class RulesLoader {

	private static final Logger log = Logger
			.getLogger(RulesLoader.class);

	/**
	 * Used for every save and lookup in this class; it is only assigned through
	 * setRulesDaoImplObject, so it must be set before any load.
	 */
	RuleDao rulesDaoImplObject;

	/**
	 * Written onto the saved rules file and onto every RuleInfoValue that doProcess builds.
	 */
	int status = 1;

	/**
	 * Executed status given to every newly built rule.
	 */
	int execStatus = 0;

	/**
	 * Maps an add rule's consequence string to its feedback id. doAddProcess replaces it with an
	 * empty map, but only when an add list is present. getConsequence fills it for type 1 rules,
	 * and both consequence builders read it as a fallback parent lookup.
	 */
	private Map<String, String> nameFeedbackIdMap = new HashMap<String, String>();

	/**
	 * Parsed request that every do*Process method reads; it must be set by a loadRules variant
	 * (getSAEMRequest assigns it directly for files) before processFeedback runs.
	 */
	private SAEMRequest rulesRequest = null;

	/**
	 * Parses the whole string before anything is saved, so a parse failure stores nothing; the
	 * file is then saved as non-CSV with an empty error file URL.
	 */
	public void loadRules(String rulesXML, String fileName, String type)
			throws RulesLoadingFailedException {
		try {
			rulesRequest = SAEMRequestService.getInstance().getSAEMRequest(
					rulesXML);
		} catch (Exception e) {
			throw new RulesLoadingFailedException("err.parsing.failed", e);

		}

		// getBytes uses the platform default charset, and processFeedback turns the bytes back
		// into text with the same default before saving.
		processFeedback(rulesXML.getBytes(), fileName, type, false, "");
	}

	/**
	 * The stream is read twice: once row by row to build map rules, and once in full to store the
	 * raw file. It must therefore support mark and reset.
	 */
	public void loadRules(InputStream inputStream, String fileName, String type,
			String cubeId, boolean isLegacyId, String user, int fileSize)
			throws RulesLoadingFailedException, IOException, NonExistingDimensionException {
		log.info("Processing of base rule file " + fileName
				+ " started");		
		// The shield stops getSAEMRequest from closing the underlying stream when it closes its
		// item reader; otherwise the later reset and re-read could not happen.
		CloseShieldInputStream closeInputStream = new CloseShieldInputStream(
				inputStream);
		// The read limit has to cover every byte the parser consumes before reset; for example, a
		// 5000-byte file is marked with a limit of 5010.
		inputStream.mark(fileSize + 10);
		// Rows skipped during parsing go to a timestamped error file in the cube's
		// rule_source_error directory, named after the uploaded file plus _RULES_ERROR.
		File errorDir = prepareErrorDirectory(cubeId);
		ErrorFileWriter errWriter = new ErrorFileWriter(
				errorDir.getAbsolutePath(), fileName + "_RULES_ERROR",
				String.valueOf(System.currentTimeMillis()));
		try {
			rulesRequest = getSAEMRequest(closeInputStream, cubeId, fileName,
					isLegacyId, errorDir, errWriter, user);
		} catch (NonExistingDimensionException e) {
			throw e;
		} catch (InvalidBaseRuleFileException e) {
			throw e;
		}catch (Exception e) {
			throw new RulesLoadingFailedException("Failed to laod base rules.", e);
			
		}
		// Empty when no error file exists, which happens when no row was skipped.
		String fileUrl = getFileUrl(errWriter);
		// Rewinds to the mark set before parsing, so readFile gets the whole original content.
		inputStream.reset();
		
		processFeedback(readFile(inputStream), fileName, type, true, fileUrl.toString());
		inputStream.close();
		log.info("Processing of base rule file " + fileName
				+ " completed");
	}

	/**
	 * Returns the writer's URL only when a file exists at the writer's path; otherwise it returns
	 * an empty string, which processFeedback stores as the file URL.
	 */
	private String getFileUrl(ErrorFileWriter errWriter) {
		String fileUrl = "";
		File file = new File(errWriter.getErrorFile());
		if (file.exists()) {
			fileUrl = errWriter.getErrorFileUrl();
		}
		return fileUrl;
	}

	/**
	 * The file is saved first because its generated id becomes every rule's source id; the four
	 * rule kinds are then processed in a fixed order. A DAO failure while saving stops the call
	 * before any rule is built.
	 */
	public void processFeedback(byte[] rulesXML, String fileName, String type,
			boolean isCSV, String fileUrl) throws RulesLoadingFailedException {
		log.debug("processFeedback Method Started");

		// Read before saving; doAddProcess uses it to decide whether add rules have source and
		// destination swapped.
		String protocolVersion = getProtocolVersion();

		// Save rules
		int id;
		try {
			id = rulesDaoImplObject.saveRulesFile(fileName, new String(
					rulesXML), type, status, isCSV, fileUrl);
		} catch (DaoFailedException e) {
			throw new RulesLoadingFailedException(e);
		}
		// The int id travels as text and is parsed back to a long in doProcess for each rule.
		String sourceId = String.valueOf(id);
		// Add must come first: it resets nameFeedbackIdMap and registers the consequences that
		// later rename, move and map rules can name as parents.
		doAddProcess(sourceId, protocolVersion);
		doRenameProcess(sourceId);
		doMoveProcess(sourceId);
		doMapProcess(sourceId);

		log.debug("processFeedback Method End");
	}

	private String getProtocolVersion() {
		String defaultVersion = "6.1.0";
		if (rulesRequest == null
				|| rulesRequest.getSAEMMeta() == null
				|| rulesRequest.getSAEMMeta().getAppVersionId() == null) {
			return defaultVersion;
		}
		return rulesRequest.getSAEMMeta().getAppVersionId().trim();
	}

	/**
	 * Builds one type 1 rule per add entry and inserts them all in one batch call, after every add
	 * rule's consequence has been registered in nameFeedbackIdMap.
	 */
	private void doAddProcess(String sourceId, String protocolVersion)
			throws RulesLoadingFailedException {

		log.debug("doAddProcess Method started");
		if (rulesRequest.getFeedBackChanges().getAddList() == null) {
			log.debug("Add feedbacks not present in imported feedback xml");
			return;
		}
		nameFeedbackIdMap = new HashMap<String, String>();
		List<RuleInfoValue> ruleInfos = new ArrayList<RuleInfoValue>();
		// This is a character-by-character String comparison, not a numeric version check.
		// "6.2.1".compareTo("6.3.0") is negative, so the swap is on, and equal versions also turn
		// it on. The default "6.1.0" gives a positive result and leaves the swap off.
		boolean switchDestinationAndSourceInAddRule = "6.2.1"
				.compareTo(protocolVersion) <= 0;

		for (AddRule addRule : rulesRequest.getFeedBackChanges().getAddList()) {
			ruleInfos.add(doProcess(addRule, sourceId, 1,
					switchDestinationAndSourceInAddRule));
		}
		// Reached when the add list is present but empty; nothing is inserted then.
		if (ruleInfos.isEmpty()) {
			log.debug("Add feedbacks not present in imported feedback xml");
			return;
		}
		try {
			rulesDaoImplObject.insertRules(ruleInfos
					.toArray(new RuleInfoValue[0]));
		} catch (DaoFailedException e) {
			throw new RulesLoadingFailedException(e);
		}
		log.debug("doAddProcess Method End");
	}

	/**
	 * Rename rules become type 2 and are never swapped. nameFeedbackIdMap is left untouched here,
	 * so renames can still resolve parents registered by this load's add rules.
	 */
	private void doRenameProcess(String sourceId)
			throws RulesLoadingFailedException {
		log.debug("doRenameProcess Method started");
		List<RuleInfoValue> ruleInfos = new ArrayList<RuleInfoValue>();
		if (rulesRequest.getFeedBackChanges().getRenameList() == null) {
			log.debug("Rename feedbacks not present in imported feedback xml");
			return;
		}
		for (RenameRule renameRule : rulesRequest.getFeedBackChanges()
				.getRenameList()) {
			ruleInfos.add(doProcess(renameRule, sourceId, 2, false));
		}
		if (ruleInfos.isEmpty()) {
			log.debug("Rename feedbacks not present in imported feedback xml");
			return;
		}
		try {
			rulesDaoImplObject.insertRules(ruleInfos
					.toArray(new RuleInfoValue[0]));
		} catch (DaoFailedException e) {
			throw new RulesLoadingFailedException(e);
		}

		log.debug("doRenameProcess Method End");
	}

	/**
	 * Move rules become type 3 and are never swapped; otherwise they follow the same
	 * build-then-batch-insert pattern as renames.
	 */
	private void doMoveProcess(String sourceId)
			throws RulesLoadingFailedException {
		log.debug("doMoveProcess Method started");
		List<RuleInfoValue> ruleInfos = new ArrayList<RuleInfoValue>();
		if (rulesRequest.getFeedBackChanges().getMoveList() == null) {
			log.debug("Move feedbacks not present in imported feedback xml");
			return;
		}
		for (MoveRule moveRule : rulesRequest.getFeedBackChanges().getMoveList()) {
			ruleInfos.add(doProcess(moveRule, sourceId, 3, false));
		}
		if (ruleInfos.isEmpty()) {
			log.debug("Move feedbacks not present in imported feedback xml");
			return;
		}
		try {
			rulesDaoImplObject.insertRules(ruleInfos
					.toArray(new RuleInfoValue[0]));
		} catch (DaoFailedException e) {
			throw new RulesLoadingFailedException(e);
		}

		log.debug("doMoveProcess Method End");
	}

	/**
	 * Map rules become type 4 and go through the drill point and map consequence builders.
	 */
	private void doMapProcess(String sourceId)
			throws RulesLoadingFailedException {
		log.debug("doMapProcess Method started");
		if (rulesRequest.getFeedBackChanges().getMapList() == null) {
			log.debug("Map feedbacks not present in imported feedback xml");
			return;
		}
		List<RuleInfoValue> ruleInfos = new ArrayList<RuleInfoValue>();
		for (MapRule mapRule : rulesRequest.getFeedBackChanges().getMapList()) {
			ruleInfos.add(doProcess(mapRule, sourceId, 4, false));
		}
		if (ruleInfos.isEmpty()) {
			log.debug("Map feedbacks not present in imported feedback xml");
			return;
		}
		try {
			rulesDaoImplObject.insertRules(ruleInfos
					.toArray(new RuleInfoValue[0]));
			// Only map rules also get their dimension info saved; the same RuleInfoValue objects
			// just inserted are passed again.
			rulesDaoImplObject.saveRulesDimentionInfo(ruleInfos
					.toArray(new RuleInfoValue[0]));
		} catch (DaoFailedException e) {
			throw new RulesLoadingFailedException(e);
		}
		log.debug("doMapProcess Method End");
	}

	/**
	 * Copies the common fields from the parsed rule, then picks builders by type: 4 uses the drill
	 * point and map consequence, and every other type uses source and destination nodes. Callers
	 * pass 1 for add, 2 for rename, 3 for move and 4 for map.
	 */
	private RuleInfoValue doProcess(AbstractRule abstractRule, String sourceId,
			int ruletypeId, boolean switchDestinationAndSourceInAddRule) throws RulesLoadingFailedException {

		log.debug("doProcess Method started");
		RuleInfoValue ruleInfoValue = new RuleInfoValue();
		ruleInfoValue.setRuleType(ruletypeId);
		// Every rule gets rule definition id 1.
		ruleInfoValue.setRuleDefId(1L);
		ruleInfoValue.setWeight(abstractRule.getWeight());
		ruleInfoValue
				.setRealCreationTime(getRealCreationTime(abstractRule.getCreateDate()));
		ruleInfoValue.setRuleAuthor(abstractRule.getACUser().getUserName());
		ruleInfoValue.setDescription(abstractRule.getComments());
		ruleInfoValue.setFeedbackId(abstractRule.getFeedbackid());
		if (ruletypeId == 4) { // Map type means not drill down. Single event at
			// drill down point
			ruleInfoValue.setRuleConditions(getMapConditions(
					(MapRule) abstractRule, ruleInfoValue));
			ruleInfoValue.setRuleConsequence(getMapConsequence(
					(MapRule) abstractRule, ruleInfoValue, ruletypeId));
		} else {
			ruleInfoValue.setRuleConditions(getConditions(abstractRule,
					ruleInfoValue, ruletypeId, switchDestinationAndSourceInAddRule));
			ruleInfoValue.setRuleConsequence(getConsequence(abstractRule,
					ruleInfoValue, ruletypeId,switchDestinationAndSourceInAddRule));
		}
		// Creation date is the load time, separate from the real creation time taken from the rule
		// itself.
		ruleInfoValue.setCreationDate(new Date(System.currentTimeMillis()));

		ruleInfoValue.setStatus(status);
		ruleInfoValue.setExecutedStatus(execStatus);
		ruleInfoValue.setRuleSourceId(Long.parseLong(sourceId));
		log.debug("doProcess Method End");
		return ruleInfoValue;
	}

	public RuleDao getRulesDaoImplObject() {
		return rulesDaoImplObject;
	}

	public void setRulesDaoImplObject(RuleDao rulesDaoImplObject) {
		this.rulesDaoImplObject = rulesDaoImplObject;
	}

	/**
	 * Parses the text as epoch milliseconds; for example, "1000" becomes one second past the
	 * epoch. Null gives null, and non-numeric text fails the whole load with an empty message.
	 */
	private Date getRealCreationTime(String value) throws RulesLoadingFailedException {
		Date ret = null;
		if (null == value) {
			return ret;
		}
		try {
			long timeInMilli = Long.parseLong(value);
			ret = new Date(timeInMilli);
		} catch (Exception e) {
			log.error("" + e);
			throw new RulesLoadingFailedException("", e);
		}
		return ret;
	}

	/**
	 * Concatenates every drill point entry, each followed by char 4. Entries are grouped per
	 * dimension, but the dimension order follows HashMap iteration rather than file order.
	 * Example: Supplier id 17 and Region id 3 give Supplier<5>17<5>1<4> and Region<5>3<5>1<4> in
	 * either order, where <n> is char n.
	 */
	private String getMapConditions(MapRule mapNode, RuleInfoValue ruleInfo) {
		log.debug("getmapConditions Method started");
		String conditions = "";
		Map<String, List<String>> conditionsMap = getDrillNodeDimensions(mapNode);
		for (String dimName : conditionsMap.keySet()) {
			for (String source : conditionsMap.get(dimName)) {
				conditions += source + (char) 4;
			}

		}
		log.debug("getmapConditions Method End");
		return conditions;
	}

	/**
	 * Same flattening as getMapConditions, but over the source-side entries from
	 * updateSourceNodeDimensions.
	 */
	private String getConditions(AbstractRule abstractRule,
			RuleInfoValue ruleInfo, int ruleType, boolean switchDestinationAndSourceInAddRule) {
		log.debug("getConditions Method started");
		String conditions = "";
		Map<String, List<String>> conditionsMap = updateSourceNodeDimensions(
				abstractRule, ruleInfo, ruleType, switchDestinationAndSourceInAddRule);
		for (String dimName : conditionsMap.keySet()) {
			for (String condtion : conditionsMap.get(dimName)) {
				conditions += condtion + (char) 4;
			}

		}
		log.debug("getConditions Method End");
		return conditions;
	}

	/**
	 * Builds one entry per source node, or per destination node for swapped add rules. Each entry
	 * is the table token, char 5, name, char 5, id, and entries are grouped by token.
	 */
	@SuppressWarnings("unchecked")
	private Map<String, List<String>> updateSourceNodeDimensions(
			AbstractRule abstractRule, RuleInfoValue ruleInfo, int ruleType, boolean switchDestinationAndSourceInAddRule) {
		log.debug("updateSourceNodeDimensions Method started");
		Map<String, List<String>> sourceMap = new HashMap<String, List<String>>();
		List<NodeObject> sourceNodes = new ArrayList<NodeObject>();

		if (ruleType == 1 && switchDestinationAndSourceInAddRule) {
			sourceNodes.addAll(abstractRule.getDestination().getNodes());
		} else {
			sourceNodes.addAll(abstractRule.getSource().getNodes());
		}
		if (!sourceNodes.isEmpty()) {
			String dimension = "";
			for (NodeObject sourceNode : sourceNodes) {
				dimension = sourceNode.getTableToken();
				StringBuffer sourcevalue = new StringBuffer();
				sourcevalue.append(dimension);

				sourcevalue.append(((char) 5));
				sourcevalue.append(sourceNode.getName());
				sourcevalue.append(((char) 5));
				sourcevalue.append(sourceNode.getId());
				// The first destination node's tree anchor decides for every entry: when present,
				// its last virtual node is appended after char 4 in the form level, char 7, name,
				// char 6.
				VirtualNode virtualNode = null;
				if (abstractRule.getDestination().getNodes().get(0)
						.getTreeAnchor() != null) {
					int length = abstractRule.getDestination().getNodes()
							.get(0).getTreeAnchor().getVirtualNodes().size();
					virtualNode = abstractRule.getDestination().getNodes()
							.get(0).getTreeAnchor().getVirtualNodes().get(
									length - 1);
				}
				if (virtualNode != null) {
					sourcevalue.append((char) 4);
					sourcevalue.append(getVirtualNodeString(virtualNode));
				}
				if (sourceMap.containsKey(dimension)) {
					sourceMap.get(dimension).add(sourcevalue.toString());
				} else {
					List<String> sourceList = new ArrayList<String>();
					sourceList.add(sourcevalue.toString());
					sourceMap.put(dimension, sourceList);
				}
			}
		}
		log.debug("updateSourceNodeDimensions Method End");
		return sourceMap;
	}

	/**
	 * Encodes a virtual node as its level, char 7, its name and a closing char 6.
	 * buildConsequenceString writes the same shape with the level fixed at 1.
	 */
	private String getVirtualNodeString(VirtualNode virtualNode) {
		StringBuffer destvalue = new StringBuffer();

		destvalue.append(virtualNode.getLevel());

		destvalue.append(((char) 7));
		destvalue.append(virtualNode.getName());
		destvalue.append(((char) 6));
		return destvalue.toString();
	}

	/**
	 * Entries are token, char 5, id, char 5, level. Nodes whose id is null, empty or "Top" are
	 * left out, so a drill point made only of such nodes yields empty conditions.
	 */
	@SuppressWarnings("unchecked")
	private Map<String, List<String>> getDrillNodeDimensions(MapRule mapNode) {
		log.debug("getDrillNodeDimensions Method started");
		Map<String, List<String>> sourceMap = new HashMap<String, List<String>>();
		String dimension = "";
		String idVal = "";
		for (NodeObject node : mapNode.getDrillPoint().getNodes()) {
			dimension = node.getTableToken();
			idVal = node.getId();
			if (idVal != null && !idVal.equals("Top") && !idVal.equals("")) {

				StringBuffer sourcevalue = new StringBuffer();
				sourcevalue.append(dimension);
				sourcevalue.append(((char) 5));
				sourcevalue.append(idVal);
				sourcevalue.append(((char) 5));
				sourcevalue.append(node.getLevel());

				if (sourceMap.containsKey(dimension)) {
					sourceMap.get(dimension).add(sourcevalue.toString());
				} else {
					List<String> sourceList = new ArrayList<String>();
					sourceList.add(sourcevalue.toString());
					sourceMap.put(dimension, sourceList);
				}
			}
		}
		log.debug("getDrillNodeDimensions Method End");
		return sourceMap;
	}

	/**
	 * For a destination without a tree anchor, the consequence is token=id; for example, Category
	 * with id 42 gives "Category=42". With an anchor, the value becomes the destination's name,
	 * and a parent rule is required.
	 */
	private String getMapConsequence(MapRule mapNode, RuleInfoValue ruleInfo,
			int ruleType) throws RulesLoadingFailedException {
		NodeObject destinationNode = mapNode.getDestination().getNodes().get(0);
		String tableName = destinationNode.getTableToken();
		String dimName = destinationNode.getTableToken();
		String destName = destinationNode.getName();
		String id = destinationNode.getId();
		VirtualNode virtualNode = null;
		if (destinationNode.getTreeAnchor() != null) {
			int length = destinationNode.getTreeAnchor().getVirtualNodes()
					.size();
			virtualNode = destinationNode.getTreeAnchor().getVirtualNodes().get(
					length - 1);
		}
		String output = id;
		if (virtualNode != null) {
			// The parent is found by the consequence the parent would have: the same dimension,
			// name and id with no virtual suffix. The DAO is tried first with the rule's parent
			// feedback id, then this load's add rules are checked.
			String parentConsequence = buildConsequenceString(dimName, destName, id, null);			
			String parentRule = getParentFeedbackId(parentConsequence, mapNode.getParentfeedbackid());
			if(null == parentRule){
				parentRule = nameFeedbackIdMap.get(parentConsequence);
			}
			if(null == parentRule){
				log.error("There is no parent rule for a virtual node:"+ virtualNode.getName()
						+ ". Parent consequence:"+ parentConsequence);
				// A missing parent aborts the whole load instead of skipping this rule.
				throw new RulesLoadingFailedException("There is no parent rule for a virtual node:"+destName);
			}
			ruleInfo.setParentRule(parentRule);
			output = destName;
		}
		return (tableName + "=" + output);
	}

	/**
	 * The consequence node is the first destination node, or the first source node for swapped add
	 * rules. The result is token, char 5, name, char 5, id, plus a level-1 virtual suffix when
	 * that node has a tree anchor.
	 */
	private String getConsequence(AbstractRule abstractRule,
			RuleInfoValue ruleInfo, int ruleType, boolean switchDestinationAndSourceInAddRule)
			throws RulesLoadingFailedException {

		List<NodeObject> destinationNodes = new ArrayList<NodeObject>();
		if (ruleType == 1 && switchDestinationAndSourceInAddRule) {
			destinationNodes.addAll(abstractRule.getSource().getNodes());
		} else {
			destinationNodes.addAll(abstractRule.getDestination().getNodes());
		}

		NodeObject destination = destinationNodes.get(0);
		String dimName = destination.getTableToken();
		String virtualNodeName = null;
		NodeObject targetNode = null;
		if (destination.getTreeAnchor() != null) { // Original consequence
			// (destination is virtual node)
			virtualNodeName = destination.getName();
			targetNode = destination;
		}
		String conString = buildConsequenceString(dimName, destination.getName(),
				destination.getId(), virtualNodeName);

		// For add rules, targetNode is always replaced by the last node on the condition side,
		// even when the consequence node itself has a tree anchor. An id of "0" with a level other
		// than "0" marks that node as virtual and needing a parent.
		if (ruleType == 1) {
			if (ruleType == 1 && switchDestinationAndSourceInAddRule) {
				int length = abstractRule.getDestination().getNodes().size();
				targetNode = abstractRule.getDestination().getNodes().get(
						length - 1);
			} else {
				int length = abstractRule.getSource().getNodes().size();
				targetNode = abstractRule.getSource().getNodes().get(length - 1);
			}
			if ("0".equals(targetNode.getId())
					&& !"0".equals(targetNode.getLevel())) {
				virtualNodeName = targetNode.getName();

			}
		}

		// For non-add rules with an anchored destination, targetNode is the destination itself, so
		// the parent consequence is that node's plain name and id.
		if (virtualNodeName != null) {
			String parentConsequence = buildConsequenceString(dimName, targetNode.getName(),
					targetNode.getId(), null);
			
			String parentRule = getParentFeedbackId(parentConsequence, abstractRule.getParentfeedbackid());
			if(null == parentRule){
				parentRule = nameFeedbackIdMap.get(parentConsequence);
			}
			if(null == parentRule){
				log.error("Move: there is no parent rule for virtual nodes:"+ virtualNodeName
						+ ". Parent consequence:"+ parentConsequence);
				throw new RulesLoadingFailedException("There is no parent rule for a node:"+destination.getName());
			}
			ruleInfo.setParentRule(parentRule);
		}

		// Registered after the parent lookup. Later rules in this load whose parent consequence
		// equals conString find this feedback id here, even though the adds are inserted only
		// after all of them are built.
		if (ruleType == 1) {
			String feedbackID = ruleInfo.getFeedbackId();
			nameFeedbackIdMap.put(conString, feedbackID);

		}

		return conString;
	}

	/**
	 * Null means the DAO found no parent; callers then fall back to nameFeedbackIdMap.
	 */
	private String getParentFeedbackId(String parentConsequence,
			String parentfeedbackid) throws RulesLoadingFailedException {
		String ret = null;
		try {
			ret = rulesDaoImplObject.getParentFeedbackId(parentConsequence,
					parentfeedbackid);
		} catch (DaoFailedException e) {
			log.error("Failed to get Parent Feedback ID", e);
			throw new RulesLoadingFailedException(
					"Failed to get Parent Feedback ID", e);
		}
		return ret;
	}

	/**
	 * Layout is dim, char 5, name, char 5, id; with a virtual name it adds char 4, 1, char 7, the
	 * name, char 6, char 4. Example: ("Category","Office","12",null) gives Category<5>Office<5>12.
	 * Parent lookups pass null, so they match the plain form.
	 */
	private String buildConsequenceString(String dimName, String nodeName, String id,
			String virtualNodeName) {
		StringBuffer retBf = new StringBuffer();
		retBf.append(dimName);
		retBf.append((char) 5);
		retBf.append(nodeName);
		retBf.append((char) 5);
		retBf.append(id);
		if (virtualNodeName != null) {
			retBf.append((char) 4);
			//Destination is virtual node, so level is always 1
			retBf.append(1);
			retBf.append((char) 7);
			retBf.append(virtualNodeName);
			retBf.append((char) 6);
			retBf.append((char) 4);
		}
		return retBf.toString();
	}

	public static void main(String[] args) throws IOException {
	}

	/**
	 * Reads the base rule file row by row into a fresh request whose only entries are map rules.
	 * The first row fixes the columns: their names build the transformer and the dimension view
	 * map. Rows failing validation throw SkipRuleException, are copied to the error file with the
	 * reason, and the loop goes on. Any other failure aborts the read, and the reader is closed in
	 * every case.
	 */
	private SAEMRequest getSAEMRequest(InputStream inputStream, String cubeId,
			String fileName, boolean isLegacyId, File errorDir,
			ErrorFileWriter errWriter, String user) throws RulesLoadingFailedException, NonExistingDimensionException {

		rulesRequest = new SAEMRequest();
		FeedBackChanges feedBackChanges = new FeedBackChanges();
		rulesRequest.setFeedBackChanges(feedBackChanges);
		AbstractBufferedItemReaderItemStream itemReader = createItemReader(
				inputStream, fileName);
		ExecutionContext batchExecutionCtx = new ExecutionContext();
		itemReader.open(batchExecutionCtx);
		ItemTransformer itemTransformer = null;
		Object object = null;
		FieldSetHolder fieldSetHolder = null;
		boolean isHeaders = true;

		Map<String, DbView> dDViewMap = new HashMap<String, DbView>();
		try {
			int i = 1;
			while ((object = itemReader.read()) != null) {
				fieldSetHolder = (FieldSetHolder) object;
				Assert.isInstanceOf(FieldSetHolder.class, object,
						"Expecting FieldSet type: the type used is "
								+ object.getClass());
				// Only on the first row: the column names are taken as the same for the whole
				// file.
				if (itemTransformer == null) {
					itemTransformer = getItemTransformer(fieldSetHolder,
							dDViewMap, cubeId);
					// Built after the transformer, so a file with fewer than three columns fails
					// with InvalidBaseRuleFileException before any dimension lookup.
					dDViewMap = createDbViewMapForDimension(fieldSetHolder
							.getFieldSet().getNames(), cubeId, dDViewMap);
				}
				Object r = itemTransformer.transform(fieldSetHolder);
				Assert.isInstanceOf(Record.class, r,
						"Expecting Record type: the type used is "
								+ r.getClass());
				Record record = (Record) r;
				log.info("Base rule file " + fileName
						+ " is being read for record number " + i);
				try {
					createAndValidateRuleData(record, fieldSetHolder
							.getFieldSet().getNames(), feedBackChanges,
							dDViewMap, isLegacyId, user);
				} catch (SkipRuleException e) {
					// The header line is written once, just before the first skipped row, so a
					// file with no skipped rows writes nothing to the error file.
					if (isHeaders) {
						// Arrays.asList(...).toString() gives "[a, b, c]". Stripping the brackets
						// and adding ",REASON" gives, for example, "Supplier, Category,
						// WEIGHT,REASON".
						errWriter
								.writeMessage(StringUtils
										.removeStart(
												StringUtils
														.removeEnd(
																Arrays
																		.asList(
																				fieldSetHolder
																						.getFieldSet()
																						.getNames())
																		.toString(),
																"]"), "[")
										+ ",REASON");
						isHeaders = false;
					}
					// Each skipped row is the record's text without surrounding brackets, followed
					// by a comma and the skip reason.
					errWriter.writeMessage(StringUtils.removeStart(
							StringUtils.removeEnd(record.toString(), "]"), "[")
							+ "," + e.getMessage());
				}
				i++;
			}
		} catch (UnexpectedInputException e) {
			log.error("Failed to read data. Error: ", e);
			throw new RulesLoadingFailedException(
					"Failed to read data. Error: ", e);
		} catch (NoWorkFoundException e) {
			log.error("Failed to read data. Error: ", e);
			throw new RulesLoadingFailedException(
					"Failed to read data. Error: ", e);
		} catch (ParseException e) {
			log.error("Failed to read data. Error: ", e);
			throw new RulesLoadingFailedException(
					"Failed to read data. Error: ", e);
		} catch (DaoFailedException e) {
			log.error("Failed to read data. Error: ", e);
			throw new RulesLoadingFailedException(
					"Failed to read data. Error: ", e);
		} catch (NonExistingDimensionException e) {
			log.error("Failed to read data. Error: ", e);
			throw e;
		} catch (InvalidBaseRuleFileException e) {
			log.error("Invalid base rule file is provided.", e);
			throw e;
		} catch (Exception e) {
			log.error("Failed to read data. Error: ", e);
			throw new RulesLoadingFailedException(
					"Failed to read data. Error: ", e);
		} finally {
			itemReader.close(batchExecutionCtx);
		}

		return rulesRequest;
	}

	/**
	 * Requires at least three columns: one or more drill dimensions, the target dimension and the
	 * weight. dDViewMap is not read here.
	 */
	private ItemTransformer getItemTransformer(
			FieldSetHolder fieldSetHolder, Map<String, DbView> dDViewMap, String cubeId)
			throws Exception {
		String[] fieldNames = fieldSetHolder.getFieldSet().getNames();
		if (fieldNames.length < 3) {
			throw new InvalidBaseRuleFileException("Provided base rule file is invalid.");
		}
		List<DataFileField> fields = createFields(fieldNames);
		return createItemTransformer(fields);
	}

	/**
	 * Both bounds are inclusive: with 0 and 100, both 0.0 and 100.0 pass, while 100.5 fails.
	 */
	public boolean isInRange(double ruleWeight, int min, int max) {
		if (ruleWeight >= min && ruleWeight <= max) {
			return true;
		} else
			return false;
	}

	/**
	 * True only for text Integer.parseInt accepts. "42" and "-7" pass; "4.2", "", null and values
	 * beyond the int range such as "3000000000" return false.
	 */
	public boolean checkIfNumeric(String in) {
		try {
			Integer.parseInt(in);
		} catch (NumberFormatException ex) {
			return false;
		}
		return true;
	}

	/**
	 * The end index is exclusive, so every column except the last (the weight) is looked up,
	 * including the target column. The passed map is filled and returned.
	 */
	@SuppressWarnings("unchecked")
	private Map<String, DbView> createDbViewMapForDimension(
			String[] fieldNames, String cubeId, Map<String, DbView> viewMap)			
			throws NonExistingDimensionException {
		ListIterator iterator = new ArrayListIterator(fieldNames, 0,
				fieldNames.length - 1);
		Cube cube = DataEnrichmentDaoHelper.getCube(cubeId);
		while (iterator.hasNext()) {
			String dimensionName = (String) iterator.next();
			Dimension dimension = cube.findDimensionByName(dimensionName);
			try {
			// Assert.notNull throws IllegalArgumentException; it is caught and turned into the
			// checked NonExistingDimensionException that carries the dimension name.
			Assert.notNull(dimension, "Dimension with name " + dimensionName
					+ " does not exist.");
			}catch (Exception e) {
				log.error(e);
				throw new NonExistingDimensionException(dimensionName, e);			
			}
			DbView dbView = dimension.getDbView();
			viewMap.put(dimensionName, dbView);
		}
		return viewMap;
	}

	private File prepareErrorDirectory(String cubeId) {
		CubeConfiguration cubeConfiguration = CubeHelper.getCubeConfig(cubeId);
		return ErrorDirUtils.prepareErrorDirectory(cubeConfiguration,
				"rule_source_error");
	}

	/**
	 * A failure to build the reader becomes an unchecked exception; it is thrown before
	 * getSAEMRequest's try block and reaches loadRules, which wraps it.
	 */
	@SuppressWarnings("unchecked")
	private AbstractBufferedItemReaderItemStream createItemReader(
			InputStream input, String fileName) {
		FileItemReaderBuilder fileReader = new FileItemReaderBuilder();
		AbstractBufferedItemReaderItemStream itemReader = null;
		try {
			itemReader = (AbstractBufferedItemReaderItemStream) (Object) fileReader
					.createInputStreamItemReader(fileName, input);
		} catch (Exception e) {
			log.error("Failed to create item reader. Error: ", e);
			throw new RuntimeException("Failed to create item reader. Error: ",
					e);
		}
		return itemReader;
	}

	/**
	 * Row layout: drill dimension columns first, then the target dimension whose cell holds the
	 * target node id, then the weight. The MapRule is added only after every check has passed, so
	 * a skipped row leaves feedBackChanges unchanged.
	 */
	private void createAndValidateRuleData(Record record, String[] fieldNames,
			FeedBackChanges feedBackChanges, Map<String, DbView> dDViewMap,
			boolean isLegacyId, String user) throws DaoFailedException,
			DataOutputException, SkipRuleException {
		// The Double cast relies on createFields declaring the last column as double.
		double ruleWeight = ((Double) record.getFieldValue(fieldNames.length - 1))
				.doubleValue();
		// Weights from 0 through 100 inclusive are kept; any other weight skips the row.
		if (!this.isInRange(ruleWeight, 0, 100)) {
			throw new SkipRuleException(
					"RULE_WEIGHT is not in the range of 1 to 100.");
		}
		String targetNodeId = (String) record
				.getFieldValue(fieldNames.length - 2);
		String targetDimensionName = fieldNames[fieldNames.length - 2];
		MapRule mapRule = new MapRule();

		// User
		ACUser acUser = new ACUser();
		acUser.setUserName(user);
		mapRule.setACUser(acUser);

		// Creation Date
		mapRule.setCreateDate(String.valueOf(System.currentTimeMillis()));

		// Feedback Id
		mapRule.setFeedbackid(targetDimensionName.hashCode()
				+ ":"
				+ Thread.currentThread().getName().hashCode()
				+ ":"
				+ UID.getUID().genID());

		// Destination
		populateDestinationForMapRule(record, fieldNames, dDViewMap,
				isLegacyId, targetNodeId, targetDimensionName, mapRule);
		// Runs after the destination, so an invalid target skips the row before any drill-point
		// lookups; the weight is stored on the rule here.
		populateDrillPointForMapRule(record, dDViewMap, isLegacyId,
				ruleWeight, mapRule, fieldNames);

		// Add mapRule to the List
		feedBackChanges.add(mapRule);
	}

	/**
	 * Walks the drill columns only; the exclusive end index at length-2 drops the target and
	 * weight. A blank cell leaves that dimension out, and every other cell must resolve to an
	 * existing node or the row is skipped. Nodes get level "1", which getDrillNodeDimensions
	 * writes into the conditions.
	 */
	@SuppressWarnings("unchecked")
	private void populateDrillPointForMapRule(Record record,
			Map<String, DbView> dDViewMap, boolean isLegacyId, double ruleWeight,
			MapRule mapRule, String[] fieldNames) throws DaoFailedException,
			SkipRuleException {
		ListIterator iterator = new ArrayListIterator(fieldNames, 0,
				fieldNames.length - 2);

		String dimensionTableName;
		String dimensionLegacyIdColumnName;
		String dimensionSysIdColumnName;
		DrillPoint drillPoint = new DrillPoint();
		mapRule.setDrillPoint(drillPoint);
		mapRule.setWeight(ruleWeight);
		List<NodeObject> nodeObject = new ArrayList<NodeObject>();
		drillPoint.setNodes(nodeObject);
		while (iterator.hasNext()) {
			int index = iterator.nextIndex();
			String dimensionName = (String) iterator.next();
			DbView dbView = dDViewMap.get(dimensionName);
			dimensionTableName = dbView.getTableName();
			dimensionLegacyIdColumnName = dbView.getIdColumnName();
			dimensionSysIdColumnName = dbView.getSysIdColumnName();
			if (StringUtils.isBlank(String.valueOf((Object) record.getFieldValue(index)))) {
				continue;
			}
			String nodeId =null;
			// In legacy mode, the cell is a legacy id translated to the system id through the
			// view's id column. Otherwise the cell must be an integer system id that the DAO
			// confirms exists.
			if(isLegacyId){
				nodeId = rulesDaoImplObject
						.getNodeId(dimensionSysIdColumnName,
								dimensionTableName, dimensionLegacyIdColumnName,
								String.valueOf((Object) record.getFieldValue(index)));
				if(nodeId == null || nodeId.length()==0){
					throw new SkipRuleException("Invalid legacy id ("
							+ String.valueOf((Object) record.getFieldValue(index)) + ") for dimension "
							+ dimensionName);
				}
			} else {
				nodeId = String.valueOf((Object) record.getFieldValue(index));
				if(!checkIfNumeric(nodeId)){
					throw new SkipRuleException("Invalid numeric node id ("
							+  String.valueOf((Object) record.getFieldValue(index)) + ") for dimension "
							+ dimensionName);
				}
				nodeId = rulesDaoImplObject
				.getNode(dimensionTableName,
						dimensionSysIdColumnName, nodeId);
				if(nodeId == null || nodeId.length()==0){
					throw new SkipRuleException("Invalid node id ("
							+  String.valueOf((Object) record.getFieldValue(index)) + ") for dimension "
							+ dimensionName);
				}
			}

			// The name lookup always uses the resolved system id, whichever mode produced it.
			String nodeName = rulesDaoImplObject.getNodeName(
					dimensionTableName, dimensionSysIdColumnName,
					nodeId);
			NodeObject node = new NodeObject();
			node.setDimension(dimensionName);
			node.setTableToken(dimensionName);
			node.setId(nodeId);
			node.setName(nodeName);
			node.setLevel("1");
			nodeObject.add(node);
		}
	}

	/**
	 * Resolves the second-to-last column the same way as the drill columns. Error messages quote
	 * the original cell, because targetNodeId is overwritten by the lookup. The destination ends
	 * up with one node that has a dimension, token and id but no name.
	 */
	private void populateDestinationForMapRule(Record record, String[] fieldNames,
			Map<String, DbView> dDViewMap, boolean isLegacyId, String targetNodeId,
			String targetDimensionName, MapRule mapRule) throws DaoFailedException, SkipRuleException {
		Destination destination = new Destination();
		mapRule.setDestination(destination);
		NodeObject targetNode = new NodeObject();
		targetNode.setDimension(targetDimensionName);
		targetNode.setTableToken(targetDimensionName);
		DbView targetDimDbView = dDViewMap.get(targetDimensionName);
		if(isLegacyId){
			targetNodeId = rulesDaoImplObject
					.getNodeId(targetDimDbView.getSysIdColumnName(),
							targetDimDbView.getTableName(),
							targetDimDbView.getIdColumnName(), targetNodeId);
	
			if(targetNodeId == null || targetNodeId.length()==0){
				throw new SkipRuleException("Invalid target legacy id ("
						+  (String) record.getFieldValue(fieldNames.length - 2) + ") for dimension "
						+ targetDimensionName);
			}
		}else {
			if(!checkIfNumeric(targetNodeId)){
				throw new SkipRuleException("Invalid numeric target node id ("
						+  (String) record.getFieldValue(fieldNames.length - 2) + ") for dimension "
						+ targetDimensionName);
			}
			targetNodeId = rulesDaoImplObject
			.getNode(targetDimDbView.getTableName(),
					targetDimDbView.getSysIdColumnName(),
					targetNodeId);
			if(targetNodeId == null || targetNodeId.length()==0){
				throw new SkipRuleException("Invalid target node id ("
						+  (String) record.getFieldValue(fieldNames.length - 2) + ") for dimension "
						+ targetDimensionName);
			}
		}

		targetNode.setId(targetNodeId);
		List<NodeObject> targetNodes = new ArrayList<NodeObject>();
		targetNodes.add(targetNode);
		destination.setNodes(targetNodes);
	}

	/**
	 * Fields are declared in file order; only the last becomes a double of size 38, and all others
	 * are strings of size 255. Example: three names give string, string, double.
	 */
	private List<DataFileField> createFields(String[] fieldNames) {
		List<DataFileField> createdFields = new ArrayList<DataFileField>();
		int j = 1;
		DataFileField field = null;
		for (int i = 0; i < fieldNames.length; i++) {
			field = new DataFileFieldImpl();
			field.setId(fieldNames[i]);
			field.setName(fieldNames[i]);
			if(j==fieldNames.length){
				field.setDataType("double");
				field.setSize(38);
			}else{
				field.setDataType("string");
				field.setSize(255);
			}
			createdFields.add(field);
			j++;
		}
		return createdFields;
	}

	/**
	 * Maps each field name to itself, so the transformation copies every column into a Record with
	 * the metadata built from the same fields.
	 */
	private ItemTransformer createItemTransformer(
			List<DataFileField> recordFields) throws Exception {
		RecordMetadata recordMetaData = new RecordMetadata(recordFields);
		Map<String, Object> fieldMapping = new HashMap<String, Object>();
		for (Field f : recordFields) {
			fieldMapping.put(f.getName(), f.getName());
		}
		RecordMapping recordMapping = new RecordMapping();

		recordMapping.setFieldMapping(fieldMapping);
		recordMapping.setRecordMetadata(recordMetaData);

		RecordMappingTransformation recordMappingTransformation = new RecordMappingTransformation();
		recordMappingTransformation.setRecordMapping(recordMapping);

		return recordMappingTransformation;
	}

	/**
	 * Reads to the end of the stream in 16384-byte chunks and leaves the stream open; loadRules
	 * closes it afterwards.
	 */
	private byte[] readFile(InputStream fileStream) throws IOException {
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		int nRead;
		byte[] data = new byte[16384];

		while ((nRead = fileStream.read(data, 0, data.length)) != -1) {
			buffer.write(data, 0, nRead);
		}

		buffer.flush();

		return buffer.toByteArray();
	}
}
