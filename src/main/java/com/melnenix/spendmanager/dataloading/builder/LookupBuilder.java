/*
 * Turns lookup parameter value objects into lookups that load their key maps through a shared
 * JdbcTemplate. A constructor fixes the parameter list, buildLookups builds one lookup per
 * parameter, and getLookups returns the result, which stays null until buildLookups has run.
 */
package com.melnenix.spendmanager.dataloading.builder;

import com.melnenix.spendmanager.dataloading.builder.value.LookupParameterVo;
import com.melnenix.spendmanager.dataloading.spi.etl.lookup.KeyMapLoader;
import com.melnenix.spendmanager.dataloading.spi.etl.lookup.Lookup;
import com.melnenix.spendmanager.dataloading.spi.etl.lookup.LookupWithDataLoading;

import java.util.ArrayList;
import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;

public class LookupBuilder
{
	private List<Lookup> lookups;

	List<LookupParameterVo> lookupParameters;

	JdbcTemplate jdbcTemplate;

	/**
	 * Wraps the single parameter object in a new one-element list, so buildLookups makes exactly
	 * one lookup.
	 */
	public LookupBuilder(LookupParameterVo lookupParams,
			JdbcTemplate jdbcTemplate) {
		lookupParameters = new ArrayList<LookupParameterVo>();
		lookupParameters.add(lookupParams);
		this.jdbcTemplate = jdbcTemplate;
	}

	public LookupBuilder(List<LookupParameterVo> lookupParameters,
			JdbcTemplate jdbcTemplate) {
		// The caller's list is kept by reference, so changes to it before buildLookups change
		// which lookups are built.
		this.lookupParameters = lookupParameters;
		this.jdbcTemplate = jdbcTemplate;
	}

	public List<Lookup> getLookups() {
		return lookups;
	}

	public void buildLookups() {
		// Each call starts a fresh list and replaces any lookups from an earlier call; the order
		// follows the parameter list.
		lookups = new ArrayList<Lookup>();
		for (LookupParameterVo lookupParameter : lookupParameters) {
			LookupWithDataLoading lookupWithDataLoading = new LookupWithDataLoading();
			// Every lookup gets its own KeyMapLoader with map name, load query and count query
			// from its parameter, while all loaders share one JdbcTemplate.
			KeyMapLoader keyMapLoader = new KeyMapLoader();
			keyMapLoader.setMapName(lookupParameter.getMapName());
			keyMapLoader.setLoadQuery(lookupParameter.getLoadQuery());
			keyMapLoader.setCountQuery(lookupParameter.getCountQuery());
			keyMapLoader.setJdbcTemplate(jdbcTemplate);
			lookupWithDataLoading
					.setKeyFieldName(lookupParameter.getKeyFieldName());
			lookupWithDataLoading.setValueFieldName(lookupParameter
					.getValueFieldName());
			lookupWithDataLoading.setKeyMapLoader(keyMapLoader);
			lookups.add(lookupWithDataLoading);
		}

	}

}
