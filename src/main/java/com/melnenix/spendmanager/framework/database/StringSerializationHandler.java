/*
 * Converts a String to and from Java object-serialization bytes; ResultSetUtils uses this for BLOB
 * columns. A null String serializes to a non-empty byte array that reads back as null. A null byte
 * array, which stands for a database NULL, short-circuits to null. Serialization failures are
 * wrapped in RuntimeException, and errors on close are only logged.
 */
package com.melnenix.spendmanager.framework.database;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.apache.log4j.Logger;

/** Serialize and de-serialize String objects
 *
 */

class StringSerializationHandler  {

	private Logger logger = Logger.getLogger(StringSerializationHandler.class);

	public byte[] writeStringObject(final String obj) {

		ByteArrayOutputStream outputStream = null;
		ObjectOutputStream oSerializer = null;
		byte[] serializedValue = null;

		// serialize the string using standard Java serialization
		try {
			outputStream = new ByteArrayOutputStream();
			oSerializer = new ObjectOutputStream(outputStream);
			oSerializer.writeObject(obj);
		} catch (Exception e) {
			throw new RuntimeException("Error while serializaing string: ", e);
		} finally {
			try {
				if (oSerializer != null)
					oSerializer.close();
			} catch (IOException ignore) {
				logger.error("Error when closing stream: ", ignore);
			}
		}

		// This runs after close, which flushes ObjectOutputStream's internal buffer into the byte
		// stream; reading before then could miss trailing bytes.
		serializedValue = outputStream.toByteArray();

		return serializedValue;
	}


	public String readStringObject(final byte[] data) {

		// if null, return null (for db NULL values)
		if (data == null) {
			return null;
		}


		ByteArrayInputStream in = new ByteArrayInputStream(data);
		String loadedObj = null;
		ObjectInputStream oSerializer = null;

		try {
			oSerializer = new ObjectInputStream(in);
			Object o = oSerializer.readObject();
			// A serialized object that is not a String raises ClassCastException, which the catch
			// below wraps as a RuntimeException.
			loadedObj = (String) o;

		} catch (Exception e) {
			throw new RuntimeException("Error while reading binary data: ", e);
		} finally {
			if (oSerializer != null) {
				try {
					oSerializer.close();
				} catch (IOException ignore) {
					logger.error("Error while closing the stream", ignore);
				}
			}

		}

		return loadedObj;

	}

}
