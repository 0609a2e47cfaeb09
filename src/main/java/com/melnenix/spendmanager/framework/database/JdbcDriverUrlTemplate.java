/*
 * Fills a JDBC URL template by regex replacement of four placeholders; a null database becomes an
 * empty string.
 */
package com.melnenix.spendmanager.framework.database;

/**
 * Builds JDBC driver specific url string.
 *
 */
public class JdbcDriverUrlTemplate {
	
	private String template;
	
	public JdbcDriverUrlTemplate(String template) {
		this.template = template;
	}

	public String parse(String host, String port, String database){
		String t = template.replaceAll("\\{\\$host\\}", host);
		t =  t.replaceAll("\\{\\$port\\}", port);
		t =  t.replaceAll("\\{\\$dbname\\}", isNull(database,""));
		t =  t.replaceAll("\\{\\$sid\\}", isNull(database,""));
		return t;
	}
	
		private String isNull(String value, String defaultValue) {
			return value != null ? value : defaultValue;
		}
}
