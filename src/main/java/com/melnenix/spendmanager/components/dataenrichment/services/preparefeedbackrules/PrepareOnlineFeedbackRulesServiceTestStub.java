package com.melnenix.spendmanager.components.dataenrichment.services.preparefeedbackrules;

import com.melnenix.spendmanager.components.dataenrichment.services.dao.DataEnrichmentDaoProvider;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.sdm.SdmRulesDao;
import com.melnenix.spendmanager.components.dataenrichment.services.rules.sdm.SdmRulesService;
import com.melnenix.spendmanager.components.dataenrichment.services.spi.PrepareOnlineFeedbackRulesService;

import java.io.File;

import org.apache.commons.io.FileUtils;

/**
 * Test implementation that loads rules from a local file instead of from a stored rule set.
 */
public class PrepareOnlineFeedbackRulesServiceTestStub implements
		PrepareOnlineFeedbackRulesService {

	/**
	 *	The sourceFeedbackRuleSetId parameter passed into this implementation is different from what the default implementation uses.
	 *  sourceFeedbackRuleSetId is a semicolon separated list of the following tokens:
	 *		1.  The filename of a file that contains the rules to load
	 *		2.  The cubeId saved in that file
	 *		3.  The fileId to pass into sdmRulesService.loadRules
	 *		4.  The ruleType to pass into sdmRulesService.loadRules
	 * 
	 * If exactly these 4 tokens are given, it replaces the cubeId inside the <CubeID> elements of the file with the target cubeId and imports the rules into the target cubeId.
	 *   
	 */
	public void prepareOnlineFeedbackRules(String sourceDatasetId, String sourceFeedbackRuleSetId, String targetCubeId, String userId, String hostUrl) {
		// Any token count other than four makes the method return quietly and do nothing. split
		// also drops trailing empty tokens, so "a;b;c;" yields three tokens.
		String [] multVals = sourceFeedbackRuleSetId.split(";");
		if (multVals.length == 4) {
			String fn = multVals[0];
			String cubeId = multVals[1];
			String fileId = multVals[2];
			String ruleType = multVals[3];
			try {
				String targetCubeTest = targetCubeId;
				String sql = FileUtils.readFileToString(new File(fn));
				// The pattern is a regular expression. Characters in cubeId such as "." act as
				// regex syntax, and "$" in the target id is read by the replacement.
				sql = sql.replaceAll("<CubeID>"+cubeId+"</CubeID>","<CubeID>"+targetCubeTest+"</CubeID>");
				SdmRulesDao dao = (SdmRulesDao)DataEnrichmentDaoProvider.getRuleDaoImpl();
				dao.init(targetCubeTest);
				dao.setSessionService(null);
				// Requires the target cube id to be numeric; otherwise the NumberFormatException
				// is wrapped in the RuntimeException below.
				dao.setInputsetId(Integer.parseInt(targetCubeTest));
				SdmRulesService srs = new SdmRulesService();
				srs.loadRules(sql, fileId, ruleType, dao);
			}
			catch (Exception ex) {
				throw new RuntimeException("Failed to load rules: ",ex);
			}
		}
	}
}
