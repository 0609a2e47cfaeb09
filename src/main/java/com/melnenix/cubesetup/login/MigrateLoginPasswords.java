/*
 * Re-encrypts every non-empty login password in OBJ_PERSON. Each value is decrypted with a zero
 * salt, encrypted again with a new time-based salt, and written back with that salt in P_ID. main
 * checks the userName and password system properties, which the inherited connection method uses
 * as database credentials, then runs portUserPassword. Updates go out in batches of 1000 on one
 * connection with auto-commit off, and a single commit follows the last row.
 */
package com.melnenix.cubesetup.login;

import com.melnenix.cubesetup.util.AbstractMigrationUtility;
import com.dorsavik.crypto.base64.CryptoHelper;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;

public class MigrateLoginPasswords extends AbstractMigrationUtility {
	private static String SELECT_ALL_USERS ="SELECT PERSON_ID,PASSWORD FROM OBJ_PERSON";
	private static String UPDATE_PASSWORD ="UPDATE OBJ_PERSON SET PASSWORD = ?, P_ID = ? WHERE PERSON_ID = ?";
	public static void main(String[] args) {
		// Credentials come from -D system properties, not from args; if either is missing or
		// empty, usage is printed and the process exits with status 0.
		if (isEmpty(System.getProperty("userName")) || isEmpty(System.getProperty("password"))){
			System.out.println("The sytax of the command that you have entered is not correct.");
			System.out.println("\nThe correct syntax is \n\n>MigrateLoginPasswordFor903 <username> <password>\n");
			System.exit(0);
		}
		new MigrateLoginPasswords().portUserPassword();
	}

	public void portUserPassword(){
    	Connection controlDbConnection = null;
    	Statement stmt = null;
    	PreparedStatement updatePasswordStmt = null;
    	ResultSet rs = null;
    	
    	try{
    		controlDbConnection = getExpmapConnection();
    		// Auto-commit off keeps all batches in one transaction, so the rollback in the catch
    		// block also undoes batches already executed.
    		controlDbConnection.setAutoCommit(false);
    		stmt = controlDbConnection.createStatement();
    		updatePasswordStmt = controlDbConnection.prepareStatement(UPDATE_PASSWORD);
    		rs = stmt.executeQuery(SELECT_ALL_USERS);

    		int count = 0;
    		int batchSize = 1000;
    		while (rs.next()){
    			String id = rs.getString("PERSON_ID");
    			String password = rs.getString("PASSWORD");
    			
    			// Null or empty passwords are skipped, left unchanged and not counted toward the
    			// batch size.
    			if (password == null || password.length() == 0){continue;}
    			
    			String oldPass = CryptoHelper.decrypt(password, 0L);

    			// The current time in milliseconds is the salt, stored in P_ID next to the new
    			// value; rows handled within the same millisecond share a salt.
    			long salt = System.currentTimeMillis();

    			String newPass = CryptoHelper.encrypt(oldPass, salt);
    			updatePasswordStmt.setString(1,newPass);
    			updatePasswordStmt.setLong(2,salt);
    			updatePasswordStmt.setString(3,id);
    			updatePasswordStmt.addBatch();
    			count++;
				// Example: with 2500 eligible rows, batches run at counts 1000 and 2000 (count
				// resets each time), and the remaining 500 are sent after the loop.
				if(count%batchSize == 0){
					// The printed number is the result array's length, that is, how many
					// statements the batch held.
					int[] rowcount = updatePasswordStmt.executeBatch();
					System.out.println("Rows updated : "+rowcount.length);
					count = 0;
				}
    		}
    		// Flushes the final partial batch; when count is 0, nothing is pending.
    		if(count > 0){
    			int[] rowcount = updatePasswordStmt.executeBatch();
				System.out.println("Rows updated : "+rowcount.length);
    		}
    		commit(controlDbConnection);
    	}catch(Exception exception){
    		exception.printStackTrace();
    		rollback(controlDbConnection);
    	}finally {
    		closeResource(rs);
    		closeResource(stmt);
    		closeResource(updatePasswordStmt);
    		closeResource(controlDbConnection);
    	}
	}
}
