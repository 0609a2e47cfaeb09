/*
 * Runs rule application jobs whose prepare first fills in a missing dimensionName property and
 * then reads the cube-lock flags from job properties. Only after both steps does the base prepare
 * lock and prepare the grid job.
 */
package com.fendano.Framework.JobController.basic;

import com.melnenix.spendmanager.components.dataenrichment.services.dao.DataEnrichmentDaoHelper;
import com.melnenix.spendmanager.coreservices.jobs.JobData;

import java.util.Map;

public class RuleApplicationJobProcessor extends DataEnrichmentJobProcessor
{
	@Override
	public boolean prepare()
	{
		// we need to set dimensionName
		calculateMissingParameters();

		// configure cube locking from the job properties
		configureLocking();

		// This must come last, because super.prepare reads acquireCubeLock, which configureLocking
		// has just set.
		return super.prepare();
	}

	private void configureLocking()
	{
		JobData info = ctx.getJobDetails();
		Map<String, String> props = info.getPropertiesMap();
		acquireCubeLock = getBooleanValue(props, "ruleApplicationAcquireCubeLock", false);
		releaseCubeLock = getBooleanValue(props, "ruleApplicationReleaseCubeLock", false);
	}

	/**
	 * A missing key yields defaultValue. Otherwise Boolean.parseBoolean returns true only for
	 * "true" in any case, so "yes" or "1" give false.
	 */
	private boolean getBooleanValue(Map<String, String> map, String key, boolean defaultValue)
	{
		boolean value = defaultValue;
		String stringValue = map.get(key);
		if (stringValue != null)
		{
			value = Boolean.parseBoolean(stringValue);
		}

		return value;
	}

	private void calculateMissingParameters()
	{
		JobData info = ctx.getJobDetails();

		// if job does not have dimensionName property, add it here
		if (info.getPropertiesMap().get("dimensionName") == null)
		{
			String cubeId = info.getAppLevelId();
			// The fact table name of the job's cube becomes the default dimensionName. An existing
			// dimensionName property is left untouched.
			String factTable = DataEnrichmentDaoHelper.getFactTableName(cubeId);
			ctx.saveJobProperty("dimensionName", factTable);
		}
	}
}
