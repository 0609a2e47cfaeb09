package com.melnenix.cubesetup.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Iterator;
import java.util.Properties;

/**
 * this class generates the script for the bookmark migration.
 */
public class GenerateNodeIdChangeSQL {

	public static void main(String[] args) {
		
		Properties properties = new Properties();

		// Exits with status 0 even on a usage error.
		if(isEmpty(System.getProperty("userName")) || isEmpty(System.getProperty("password"))){
			System.out.println("The sytax of the command that you have entered is not correct.");
			System.out.println("\nThe correct syntax is \n\n>genNodeIdUpgradeScript <userName> <password>\n");
			System.exit(0);
		}
		
		try {
			
			InputStream in = GenerateNodeIdChangeSQL.class.getResourceAsStream("/db.properties");
			// A missing resource gives a null stream, which load rejects with a
			// NullPointerException; only IO exceptions are caught here.
			properties.load(in);
			
			System.out.println("You have these properties in property file...\n");
			System.out.println(properties+"\n");
			
			
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		String oldCubeMetaId = properties.getProperty("cube_meta_id");
		String newDBName = properties.getProperty("new_db_name");
		System.out.println("old cube meta id is ->  "+ oldCubeMetaId);
		System.out.println("Name of new  dataset is -> "+ newDBName+"\n");
		
		
		// Only null is checked; an empty value is passed through.
		if (oldCubeMetaId == null) {
			System.out.println("Please ensure cube_meta_id is configured in the db.properties file");
			
		} else if (newDBName == null) {
			System.out.println("Please ensure new_db_name is configured in the db.properties file");
			
		} else {
			
			GenerateNodeIdChangeSQL obj = new GenerateNodeIdChangeSQL();
			obj.createUpdateScript(oldCubeMetaId, newDBName);
		}
	}
	
	/**
	 * this method gets db info from db.properties file creates the database connection 
	 * - then generates the update scripts for bookmark migration
	 * 
	 * @param oldCubeMetaId
	 * @param newDBName
	 */
	
	private void createUpdateScript(String oldCubeMetaId, String newDBName) {

		Connection conn = null;
		PreparedStatement prepareStatement =null;
		PreparedStatement cubeStatement =null;
		ResultSet rs = null;
		ResultSet cubeRs =null;
		BufferedWriter fout=null;
		Collection<TableMetaInfo> tablesList = null;
		
		try {
			conn = getconnection();
			System.out.println("File  updateControlDB_"+newDBName+".sql "+" is getting generated "+  "this file will contain update scripts for bookmark migration!\n");

			//Query for taking out the dimension and their dimension id for the desired cube
			String myqry = "SELECT NAME,DIMENSION_META_ID  FROM dimension_meta d where cube_meta_id= ? ";

			System.out.println("Dimension sql "+ myqry+"\n");

			prepareStatement = conn.prepareStatement(myqry);

			prepareStatement.setString(1, oldCubeMetaId);

			rs = prepareStatement.executeQuery();

			//update script will be written in the updateControlDB_<Database name>.sql file
			File f = new File("updateControlDB_"+newDBName+ ".sql");
			
			// Deleting first makes the append-mode writer start from an empty file on each run.
			f.delete();
			fout = new BufferedWriter(new FileWriter(f,true));
			
			//adding temporary columns to hold the new node ids
			fout.write("alter table obj_filter_member add column(new_fnode int(11));");
			fout.newLine();
			
			fout.write("alter table obj_em_feedback_member add column(NEW_MEMBER_NODEID int(11));");
			fout.newLine();

			// With no dimensions for this cube, only the add, copy and drop statements are
			// written.
			if (rs.next()) {
				
				try {
					// populate the collection with the table and columns name from the nodeidmig.xml 
					tablesList = XMLReader.populateObject();
				}catch (Exception e) {
					
					//if there is any issue in parsing the nodeidmig.xml
					System.out.println("Error in parsing the nodeidmig.xml");
					e.printStackTrace();
				}
				
				// LOOP OVER THE DIMENSIONS OF THE CUBE
				do{
					System.out.println("Generating update script for "+rs.getString(1).trim() +" dimension...\n ");
					
					// If parsing nodeidmig.xml failed, tablesList is null and this throws.
					Iterator<TableMetaInfo> it=tablesList.iterator();
					while(it.hasNext()){
						TableMetaInfo tblMetainfo = it.next();
						System.out.println("Generating update script for " + tblMetainfo.getTableName() +" table\n ");
						
						// QUERY FOR FINDING OUT THE NEW NODE ID FOR THE OLD NODE ID REFERENCE
						String cubeqry =  "SELECT "+rs.getString(1).trim()+ "_id,old_Node_id FROM "+newDBName+".DETAIL_"+rs.getString(1).trim() + " h where old_node_id in (" + tblMetainfo.getNodeIdSql().replace("?",rs.getString(2).trim()) + ")";

						System.out.println(cubeqry+ "\n");

						// A new statement is prepared each pass; only the last one is closed in
						// finally.
						cubeStatement = conn.prepareStatement(cubeqry);
						
						//catching SQLException to handle the case that the detail table has no OLD_NODE_ID column
						try{
							cubeRs=cubeStatement.executeQuery();
						}catch (SQLException sqle) {
							String message = sqle.getMessage().toUpperCase();
							System.out.println(message+"\n");
							
							// IF THE COLUMN IS NOT AVAILABLE WE NEED TO SKIP TO NEXT TABLE (MySQL names the clause
							// 'field list', MariaDB 'SELECT')
							if(message.startsWith("UNKNOWN COLUMN 'OLD_NODE_ID' IN ")){
								System.out.println("Column OLD_NODE_ID is not available for table  -> "+ newDBName+".DETAIL_"+rs.getString(1).trim());
								System.out.println("continue\n");
								continue;
							}
							throw sqle;
						}

						if(cubeRs.next()){
							do{
								StringBuilder updateQry= new StringBuilder();
                                String whereClause = tblMetainfo.getUpdateSQL();
                                
                                // REPLACING THE ? IN THE UPDATE SQL STRING BY THE DIMENSION META ID
                                whereClause= whereClause.replace("?", rs.getString(2).trim());
                                
                                // REPLACING THE # IN THE UPDATE SQL STRING BY THE OLD NODE ID
                                whereClause= whereClause.replace("#", cubeRs.getString(2).trim());
								updateQry.append("update expensemap.").append(tblMetainfo.getTableName());
								
								//In case the table is having alias/foreignkey present
								if(tblMetainfo.getAdditionalTable().length()>0)
								{
								  updateQry.append(","+tblMetainfo.getAdditionalTable());
								}
								// The new id is quoted as a string literal.
								updateQry.append(" set ").append(tblMetainfo.getColumnName() +"='"+ cubeRs.getString(1)).append("' " + whereClause+ ";");
								fout.write(updateQry.toString());
								fout.newLine();
							}while(cubeRs.next());
						}
					}
				}while (rs.next());
			}
			// copy the new node ids over the old ones where they were set
			fout.write("update obj_filter_member set fnode = new_fnode where new_fnode is not null;");
			fout.newLine();
			
			fout.write("update obj_em_feedback_member set MEMBER_NODEID = NEW_MEMBER_NODEID where NEW_MEMBER_NODEID is not null;");
			fout.newLine();

			//dropping the temporary columns
			fout.write("alter table obj_filter_member drop column new_fnode;");
			fout.newLine();

			fout.write("alter table obj_em_feedback_member drop column NEW_MEMBER_NODEID;");
			fout.newLine();
			
			
		} catch (SQLException e) {

			e.printStackTrace();

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			
			e.printStackTrace();
		} finally {
			
			try {
				// closing all the connection because we are done with our job
				if(rs!=null){
					rs.close();
				}
				if(cubeRs !=null){
					cubeRs.close();
				}

				if(cubeStatement !=null){
					cubeStatement.close();
				}

				if(prepareStatement !=null){
					prepareStatement.close();
				}

				if(conn!= null){
					conn.close();
				}

			} catch (SQLException e) {
				e.printStackTrace();
			}
			
			if(fout!=null){
				try {
					fout.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * this method reads db informations from db.probertires file and 
	 * get the user name and password from the system variables
	 * - and create a database connection based on them 
	 * @return Connection  object
	 * @throws SQLException
	 */
	private Connection getconnection() throws SQLException {
		// Reloads db.properties on its own; jdbcDriverName and expmapUrl are read from it.
		Properties properties = null;
		Connection conn = null;
		properties = new Properties();
		try {
			InputStream in = GenerateNodeIdChangeSQL.class.getResourceAsStream("/db.properties");
			properties.load(in);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			Class.forName(properties.getProperty("jdbcDriverName"));
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		try {
			conn = DriverManager.getConnection(properties.getProperty("expmapUrl"), System.getProperty("userName"),System.getProperty("password"));
			return conn;
		} catch (SQLException sqlex) {
			sqlex.printStackTrace();
			// Rethrown so createUpdateScript skips generation; the stack trace is also printed
			// here.
			throw sqlex;
		}
	}
	
	/**
	 * Return boolean value if string is empty or null
	 * @param value
	 * @return true if the value is null or empty
	 */
	private static boolean isEmpty(String value) {
		return (value == null || value.length() == 0);
	}

}
