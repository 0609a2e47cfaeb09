/*
 * JDBC helpers: a nullable column getter, and conversion between BLOB bytes and Java-serialized
 * Strings through StringSerializationHandler.
 */
package com.melnenix.spendmanager.framework.database;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.support.lob.DefaultLobHandler;

public class ResultSetUtils {

	public static <T> T getNullableObject(ResultSet rs, int colIndex, Class<T> returnType) throws SQLException {
		
		Object v = rs.getObject(colIndex);
		// wasNull maps SQL NULL to null; returnType does no conversion, so a value of another
		// class fails only at the caller's use.
		if (rs.wasNull()) {
			v = null;
		}
		return (T)v;
	}
	
	public static String readSerializedStringObject(ResultSet rs, int index) throws SQLException {
		DefaultLobHandler lobHandler = new DefaultLobHandler();
		// A NULL BLOB yields null here, and readStringObject then returns null.
		byte[] data = lobHandler.getBlobAsBytes(rs, index);
		
		StringSerializationHandler ssHandler = new StringSerializationHandler();
		String value = ssHandler.readStringObject(data);
		return value;
	}
	
	public static byte[] writeSerializedStringObject(String obj) {
		StringSerializationHandler ssHandler = new StringSerializationHandler();
		return ssHandler.writeStringObject(obj);
	}
}
