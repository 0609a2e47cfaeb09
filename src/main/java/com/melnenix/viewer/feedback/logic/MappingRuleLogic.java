/*
 * Looks up the default weight of a mapping rule for a target dimension in the rule-type table of
 * the cube's own database. getDefaultWeightForRule loads every rule row for the target through
 * getValidRules and turns each row into a set of upper-cased condition dimensions plus the target.
 * It returns the weight of the first set that covers all candidate dimensions. It throws
 * NoValidMappingRule when no set does, and FeedbackRuleException when the query fails.
 */
package com.melnenix.viewer.feedback.logic;

import com.melnenix.util.ApplicationContextLocator;
import com.dorsavik.expensemap.framework.exception.FeedbackRuleException;
import com.dorsavik.expensemap.framework.logger.ClassLogger;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.sql.DataSource;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.core.PreparedStatementSetter;
import org.springframework.jdbc.core.RowMapper;

public abstract class MappingRuleLogic {
    private static final ClassLogger LOGGER = ClassLogger.getInstance(MappingRuleLogic.class);

    private static final String QUERY_RULE_TYPES = "select conditions, default_weight from feasible_rule_types where consequence = ?";

    /**
     * Holds one rule row: the dimensions it covers, including the target, and its default weight.
     */
    private static class RuleTypeVO {
        private Set<String> dimensionsWithTarget;

        private double defaultWeight;

        public RuleTypeVO(final String target, final String[] dimensionNames, final double weight) {
            this.defaultWeight = weight;
            // Sized for every condition plus the target; the set drops duplicates and keeps
            // insertion order.
            this.dimensionsWithTarget = new LinkedHashSet<String>(dimensionNames.length + 1);
            for (String dim : dimensionNames) {
                // Conditions are trimmed and upper-cased, so " region" and "REGION" become the
                // same entry.
                this.dimensionsWithTarget.add(dim.trim().toUpperCase());
            }
            // The target is upper-cased but not trimmed.
            this.dimensionsWithTarget.add(target.toUpperCase());
        }

        public final Set<String> getDimensionsWithTarget() {
            return dimensionsWithTarget;
        }

        public final double getDefaultWeight() {
            return defaultWeight;
        }

    }

    public static double getDefaultWeightForRule(String cubeMetaId, final String targetDimension,
            List<String> candidateDimensions) throws NoValidMappingRule, FeedbackRuleException {

        List<RuleTypeVO> rules = getValidRules(cubeMetaId, targetDimension);
        // The query has no ORDER BY, so when several rows match, the winner depends on the order
        // in which the database returns them.
        for (RuleTypeVO vo : rules) {
            // containsAll compares case-sensitively against the upper-cased entries, so candidate
            // names must already be upper case. For example, conditions "region,vendor" with
            // target "cost" give {REGION, VENDOR, COST}, which covers [REGION, COST] but not
            // [Region]. An empty candidate list matches the first rule.
            if (vo.getDimensionsWithTarget().containsAll(candidateDimensions)) {
                return vo.getDefaultWeight();
            }
        }
        // Reached when there are no rows at all or no rule covers every candidate.
        throw new NoValidMappingRule();
    }

    private static List<RuleTypeVO> getValidRules(String cubeMetaId, final String targetDimension)
            throws FeedbackRuleException {
        // The data source is looked up by cube meta id outside the try block, so a failed lookup
        // is not wrapped in FeedbackRuleException.
        JdbcTemplate jdbcTemplate = new JdbcTemplate(ApplicationContextLocator.getBean(cubeMetaId,
            DataSource.class));
        try {
            return (List<RuleTypeVO>) jdbcTemplate.query(QUERY_RULE_TYPES, new PreparedStatementSetter() {

                @Override
                public void setValues(PreparedStatement ps) throws SQLException {
                    ps.setString(1, targetDimension);
                }

            }, new RowMapper() {

                @Override
                public Object mapRow(ResultSet rs, int rowNum) throws SQLException {
                    // Each row's conditions are split on commas; RuleTypeVO trims and upper-cases
                    // the pieces.
                    return new RuleTypeVO(targetDimension, rs.getString("conditions").split(","), rs.getDouble("default_weight"));
                }
            });
        } catch (Exception ex) {
            // Any failure of the query or the row mapping becomes a FeedbackRuleException that
            // carries the cube meta id; the cause is both logged and kept.
            FeedbackRuleException err = new FeedbackRuleException("errkey.sqlexception.feedbackupload.10002",
                "Unable to load valid rule type from the feasible_rule_type table for cube - " + cubeMetaId, ex);
            LOGGER.error("loadMetadata", "Exception : " + ex.getMessage(), ex);
            throw err;
        }
    }
}
