/*
 * Holds one report condition and renders it as the right-hand side of a MySQL predicate.
 * getExpression looks the decoded operator name up in the static operatorMap, whose entries build
 * LIKE, REGEXP, equality, date comparison and BETWEEN fragments from the low and high limits. An
 * operator that is not in the map is accepted only if it is made of comparison characters, and
 * then the low limit is appended as a number or as a quoted string. The limits are stored as set
 * and decoded again on every read. The other fields are plain properties.
 */
package com.melnenix.zport.analytics.request;

import com.melnenix.zport.common.util.ZPortUtil;
import com.melnenix.zport.common.xml.parser.XMLUtil;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * Value Object to hold information about an Analytic Condition 
 *
 */
public class AnalyticConditionVO {
	
	public static final String transaction_attribute = "TRANSACTION_ATTRIBUTE";	
	public static final String dimension_attribute = "DIMENSION_ATTRIBUTE";
	public static final String dimension_count = "DIMENSION_COUNT";
	public static final String dimension_measure = "DIMENSION_MEASURE";
	/**
	 * Anchored, so the whole value must be one or two digits, a slash, one or two digits, a slash,
	 * then one or more digits.
	 */
	public static final Pattern DATE_PATTERN = Pattern.compile("^[\\d]{1,2}/[\\d]{1,2}/[\\d]+$");
	/**
	 * Matches one or more of < > = ! with optional spaces around them, such as ">=" or "!=".
	 */
	private static final Pattern COMPARISON_PATTERN = Pattern.compile("^\\s*[<>=!]+\\s*$");

	
	private String type;
	private String category;
	private int level;
	
	private String attribute;
	private String tableName;
	private String operator;
	private String lowLimit;
	private String highLimit;

	private String joinCondition;
	private PercentTotalOptions percentTotalOption;
	private boolean cumulative;
	private boolean isHiddenRule;
	
	/**
	 * Keys are exact, case-sensitive operator names that getExpression compares against the
	 * decoded operator; each value renders the fragment for that operator.
	 */
	public static Map<String, Operator> operatorMap = new HashMap<String, Operator>();

	static{
		
		Operator contains = new Operator(){
			@Override
			public String getEquivalentExpression(AnalyticConditionVO condition) {
				// getLowLimitAfterSQLCharTriming escapes %, _, quotes and backslashes, so the low
				// limit matches literally between the two added % wildcards.
				return " like '%" + condition.getLowLimitAfterSQLCharTriming() + "%' ";
			}
		};
		operatorMap.put("Contains", contains);
		
		Operator containsWord = new Operator(){
			@Override
			public String getEquivalentExpression(AnalyticConditionVO condition) {
				// [[:<:]] and [[:>:]] are MySQL word-boundary markers. The low limit is escaped
				// here only as a string literal.
				return " regexp '[[:<:]]" + escapeSqlLiteral(condition.getLowLimit()) + "[[:>:]]' ";
			}
		};
		operatorMap.put("Contains word", containsWord);
		
		Operator doesNotContain = new Operator(){
			@Override
			public String getEquivalentExpression(AnalyticConditionVO condition) {
				return " not like '%" + condition.getLowLimitAfterSQLCharTriming() + "%'";
			}
		};
		operatorMap.put("Does not contain", doesNotContain);
	
		Operator exactMatch = new Operator(){
			@Override
			public String getEquivalentExpression(AnalyticConditionVO condition) {
				return " = '" + escapeSqlLiteral(condition.getLowLimit()) + "'";
			}
		};

		operatorMap.put("Exact match", exactMatch);
	
		Operator beginsWith = new Operator(){
			@Override
			public String getEquivalentExpression(AnalyticConditionVO condition) {
				return " like '" + condition.getLowLimitAfterSQLCharTriming() + "%'";
			}
		};

		operatorMap.put("Begins with", beginsWith);
		
		Operator endsWith = new Operator(){
			@Override
			public String getEquivalentExpression(AnalyticConditionVO condition) {
				return " like '%" + condition.getLowLimitAfterSQLCharTriming() + "'";
			}
		};

		operatorMap.put("Ends with", endsWith);
		
		Operator earlierThan = new Operator(){
			@Override
			public String getEquivalentExpression(AnalyticConditionVO condition) {
				// Only the low limit is used, after ZPortUtil conversion, and it is quoted. The
				// high limit is ignored, and the same holds for "Later than".
				return " < '" + ZPortUtil.UStoMySqlDateFormat(condition.getLowLimit()) + "'";
			}
		};

		operatorMap.put("Earlier than", earlierThan);
		
		Operator laterThan = new Operator(){
			@Override
			public String getEquivalentExpression(AnalyticConditionVO condition) {
				return " > '" + ZPortUtil.UStoMySqlDateFormat(condition.getLowLimit()) + "'";
			}
		};

		operatorMap.put("Later than", laterThan);
		
		Operator between = new Operator(){
			@Override
			public String getEquivalentExpression(AnalyticConditionVO condition) {
				// US dates are converted to MySQL dates and quoted, numbers are passed through, anything else is quoted
				if(DATE_PATTERN.matcher(condition.getLowLimit()).matches() 
						&& DATE_PATTERN.matcher(condition.getHighLimit()).matches())
				{
					String value1 = ZPortUtil.UStoMySqlDateFormat(condition.getLowLimit());
					String value2 = ZPortUtil.UStoMySqlDateFormat(condition.getHighLimit());	
					return " between '" + value1 + "' and '" + value2  + "'";
				}
				else
				{
					// Reached when either limit does not fit DATE_PATTERN, so both go through
					// toSqlValue. For example, low "10" and high "abc" give " between 10 and
					// 'abc'".
					return " between " + toSqlValue(condition.getLowLimit()) 
							+ " and " +  toSqlValue(condition.getHighLimit()) + "";
				}
				
			}
		};

		operatorMap.put("Between", between);
		
	}

	// numeric values are kept as they are, any other value becomes a quoted MySQL string literal
	private static String toSqlValue(String value) {
		// A null value is returned as null. The numeric check runs on the trimmed text but the
		// untrimmed value is returned, so " 42 " stays " 42 " and "1e3" also passes as a number.
		if (value == null)
			return value;
		try {
			new BigDecimal(value.trim());
			return value;
		} catch (NumberFormatException e) {
			return "'" + escapeSqlLiteral(value) + "'";
		}
	}

	// escapes backslashes and single quotes for use inside a quoted MySQL string literal
	private static String escapeSqlLiteral(String value) {
		if (value == null)
			return value;
		// Backslashes are doubled before quotes are escaped, so the backslashes added for quotes
		// are not doubled again; a'b\ becomes a\'b\\.
		return value.replace("\\", "\\\\").replace("'", "\\'");
	}
	
	public String getAttribute() {
		return attribute;
	}
	public void setAttribute(String attribute) {
		this.attribute = attribute;
	}
	public String getCategory() {
		return category;
	}
	public void setCategory(String category) {
		this.category = category;
	}
	public String getHighLimit() {
		// value arrives URL- and XML-encoded
		return XMLUtil.decode(XMLUtil.getURLDecodeValue(highLimit));
	}
	public void setHighLimit(String highLimit) {
		this.highLimit = highLimit;
	}
	
	public  String getJoinCondition() {
		return joinCondition;
	}

	public  void setJoinCondition(String joinCondition) {
		this.joinCondition = joinCondition;
	}
	
	public String getLowLimit() {
		// value arrives URL- and XML-encoded
		return XMLUtil.decode(XMLUtil.getURLDecodeValue(lowLimit));
	}
	public void setLowLimit(String lowLimit) {
		this.lowLimit = lowLimit;
	}
	
	public String getOperator() {
		
		return XMLUtil.decode(this.operator);
	}
	public void setOperator(String operator) {
		this.operator = operator;
	}
	public final PercentTotalOptions getPercentTotalOption() {
		return percentTotalOption;
	}
	public final void setPercentTotalOption(PercentTotalOptions percentTotalOption) {
		this.percentTotalOption = percentTotalOption;
	}
	
	public String getType() {
		return type;
	}
	public void setType(String type) {
		this.type = type;
	}
	
	/**
	 * A mapped operator renders through its Operator. Otherwise, for example, ">=" with low limit
	 * "5" gives " >= 5" and with "abc" gives " >= 'abc'". A null or unknown operator throws
	 * IllegalArgumentException.
	 */
	public String getExpression() {
		String operator = getOperator();
		StringBuilder exp = new StringBuilder();
		if(operatorMap.containsKey(operator)){
			exp.append(operatorMap.get(operator).getEquivalentExpression(this));
			return exp.toString();
		}
		if(operator == null || !COMPARISON_PATTERN.matcher(operator).matches()){
			throw new IllegalArgumentException("Unsupported operator: " + operator);
		}
		exp.append(" ").append(operator).append(" ").append(toSqlValue(getLowLimit()));
		return exp.toString();
	}
	
	public String getLowLimitAfterSQLCharTriming() {
		String lowLimit = getLowLimit();
			// Checks the raw operator field, not the decoded one, ignoring case, so operator must
			// be non-null here. For any other operator the decoded low limit is returned
			// unchanged.
			if(operator.equalsIgnoreCase("Contains") || 
					operator.equalsIgnoreCase("Does not contain") || operator.equalsIgnoreCase("Begins with") 
					|| operator.equalsIgnoreCase("Ends with"))
			{
				/**For all above type of operators escape the LIKE wildcards, quotes and backslashes**/
				StringBuffer sb = new StringBuffer();
				// A blank low limit or the text "null" in any case leaves the buffer empty, so an
				// empty string is returned. Otherwise "50%_a" becomes "50\%\_a".
				if(lowLimit != null && lowLimit.trim().length() > 0 && !lowLimit.equalsIgnoreCase("null"))
				{
					for(int i =0; i < lowLimit.length(); i++)
					{
						if(lowLimit.substring(i, i + 1).equals("\\"))
						{
							sb.append("\\");
						}
						// mysql treats % and _ as wildcards in like, so escape them to match literally
						if(lowLimit.substring(i, i + 1).equals("%"))
						{
							sb.append("\\");
						}
						if (lowLimit.substring(i, i + 1).equals("\'"))
						{
							sb.append("\\");
						}
						if(lowLimit.substring(i, i + 1).equals("_")){
							sb.append("\\");
						}
						sb.append(lowLimit.substring(i, i + 1));
					}
				
	
				}
				lowLimit=sb.toString();
			}
			return lowLimit;
	}	
	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}
	
	public boolean isCumulative() {
		return cumulative;
	}

	public void setCumulative(boolean cumulative) {
		this.cumulative = cumulative;
	}

	
	public String getTableName() {
		return tableName;
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}
	
	public String getCategoryForDimCountConditionAttribute()
	{
		String categoryForDimCount= null;
		if(getAttribute() != null && getAttribute().trim().length() > 0)
		{
			// Returns the text before the first space, so "full_nm (Account)" gives "full_nm". A
			// null or blank attribute gives null, and a non-blank attribute must contain a space.
			categoryForDimCount = getAttribute().substring(0, getAttribute().indexOf(" "));
		}
		return categoryForDimCount;
		
		
	}

	public void setHiddenRule(boolean isHiddenRule) {
		this.isHiddenRule = isHiddenRule;
	}
	
	public boolean isHiddenRule(){
		return this.isHiddenRule;
	}
}
