package com.melnenix.cubesetup.util;

import java.io.File;

/**
 * One cube database as the set-up tools see it: its name (the CUBE_META_ID, or cubeName of
 * db.properties), its dataset name and the JDBC url and credentials of its database.
 * The generate methods write their SQL script into the current directory, one file a cube:
 * upgradeCube_&lt;name&gt;.sql, indexScripts_&lt;name&gt;.sql and demodifyCube_&lt;name&gt;.sql.
 * The columns that the upgrade and de-modify scripts leave out are the comma separated,
 * upper case names of excludeList in db.properties (none when it is not set).
 */
public class Cube {

	private String name;
	private String dsName;
	private String url;
	private String user;
	private String password;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDsName(String dsName) {
		this.dsName = dsName;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Writes the script that copies the hier_node_&lt;dimension&gt; columns to the
	 * detail_&lt;dimension&gt; tables of this cube.
	 */
	public void generateScriptToUpgrade() {
		// A name that was never set gives the file name upgradeCube_null.sql. Each cube's script
		// goes into the current working directory.
		LegacyCubeModifier.upgradeLegacyCube(url, user, password, new File("upgradeCube_" + name + ".sql"), getExcludeList());
	}

	/**
	 * Writes the index scripts of the in-memory fact and dimension tables of this cube.
	 */
	public void generateIndexCreateScript() {
		// Unlike the other two scripts, the index script takes no exclude list.
		IndexGenerator.generateIndices(url, user, password, new File("indexScripts_" + name + ".sql"));
	}

	/**
	 * Writes the script that copies the detail_&lt;dimension&gt; columns to the
	 * hier_node_&lt;dimension&gt; tables of this cube.
	 */
	public void generateScriptToDemodify() {
		CubeDeModifier.demodifyCube(url, user, password, new File("demodifyCube_" + name + ".sql"), getExcludeList());
	}

	/**
	 * Any failure reading db.properties is swallowed and gives null. getExcludeSet turns null into
	 * an empty set, so no column is then excluded.
	 */
	private String getExcludeList() {
		try {
			return PropertiesUtils.getInstance().getProperty("excludeList");
		} catch (Exception e) {
			return null;
		}
	}
}
