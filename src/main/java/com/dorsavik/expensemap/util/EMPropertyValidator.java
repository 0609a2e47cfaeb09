package com.dorsavik.expensemap.util;

import com.dorsavik.properties.PropertiesValidator;
import com.dorsavik.util.HashVector;
import com.dorsavik.util.NestedRuntimeException;
import com.dorsavik.util.Util;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class is responsible for Validating the properties of Expensemap. This implements
 * the PropertiesValidator interface for this purpose. This is a very generic class and
 * is responsible for Validating Int,Boolean,Directory. The class takes the property
 * and its type and is responsible for Validating it as required.
 */
public class EMPropertyValidator implements PropertiesValidator
{

	// Private type catalog.
	private Hashtable validationRules = new Hashtable();

	// The Class for EMProperties
	private Class emClass = null;

	// Qualified name of the class for EM Propery.
	private static String EMPROPERTYCLASS =
		"com.dorsavik.expensemap.util.ExpenseMapProperties";

	/**
	 * Constructor for the class EMPropertyValidator
	 */
	public EMPropertyValidator()
	{
		// The rules are registered at construction, so validate() can be called straight away.
		createValidationRules();
	}

	/**
	 * Creating the validation rules for the properties which are required to be validated.
	 */
	public void createValidationRules()
	{

		// Only integer rules are registered here. Boolean and directory checks run only for names
		// added later through addValidationRule.
		addValidationRule("max.display.transaction", Types.INT_PROPERTYTYPE);
		addValidationRule("max.download.transaction", Types.INT_PROPERTYTYPE);
		addValidationRule("dorsavik.expensemap.blob.cache.mem.size", Types.INT_PROPERTYTYPE);
		addValidationRule("dorsavik.expensemap.blob.cache.db.size", Types.INT_PROPERTYTYPE);
		addValidationRule("jdbc.port.min", Types.INT_PROPERTYTYPE);
		addValidationRule("jdbc.port.max", Types.INT_PROPERTYTYPE);
		addValidationRule("http.port.min", Types.INT_PROPERTYTYPE);
		addValidationRule("http.port.max", Types.INT_PROPERTYTYPE);
	}
	
	/**
	 * Adding to the ValidationRules list the property which is to be Validated.
	 */
	public void addValidationRule(String propertyName, int propertyType)
	{
		// Adding a name that is already registered replaces its type, because the rules are kept
		// in a Hashtable keyed by property name.
		validationRules.put(propertyName, new Integer(propertyType));

	}

	/**
	 * Method responsible for Validating the property. Also responsible
	 * for creating the reference of the Class ExpenseMapProperties and
	 * to identify the type of the property which has to be validated.
	 * The method is responsible for accessing the appropriate Method Object
	 * Qualified for Validating.
	 * 
	 * @return A Hashvector object containing all the validation errors for
	 * the Properties of ExpenseMapProperties.
	 */
	public HashVector validate()
	{
		HashVector errors = new HashVector();
		Enumeration validEnum = null;
		String propName = null;
		Integer propType = null;
		Constructor emCon = null;
		Object emObj = null;
		
		try
		{
			emClass = Class.forName(EMPROPERTYCLASS);

			emCon = emClass.getConstructor();
			emObj = emCon.newInstance();
		}
		catch (Exception ex)
		{
			throw new NestedRuntimeException("Validation Errors:", ex);
		}

		if (validationRules.size() > 0)
		{

			// Hashtable key order is unspecified, so rules are checked in no fixed order.
			// HashVector receives at most one message per property name.
			validEnum = validationRules.keys();
			while (validEnum.hasMoreElements())
			{
				propName = (String) validEnum.nextElement();
				propType = (Integer) validationRules.get(propName);
				// A type code other than the three in Types is skipped without recording any
				// error.
				if (propType.intValue() == Types.BOOLEAN_PROPERTYTYPE)
				{
					validateBooleanProperty(errors, propName, emObj);					
				}
				else if (propType.intValue() == Types.INT_PROPERTYTYPE)
				{
					validateNumberProperty(errors, propName, emObj);
				}
				else if (propType.intValue() == Types.DIR_PROPERTYTYPE)
				{
					validateDirectoryProperty(errors, propName, emObj);
				}
			}
		}

		return errors;
	}

	/**
	 * Method responsible for Validating the Property of Type Boolean
	 * @param errorObject			Error object containing the list of errors encountered.
	 * @param propName				Property Name which has to be validated.
	 * @param emObject				Object of the ExpenseMapProperty.
	 */
	public void validateBooleanProperty(
		HashVector errorObject,
		String propName,
		Object emObject)
	{
		String propValue = null;
		String methodName = null;

		// The getter name comes from the property name with its dots removed and its first letter
		// raised. For example, "jdbc.port.min" becomes "getJdbcportmin".
		methodName = "get" + Util.startUpperCase(formatPropName(propName.trim()));

		propValue = getMethodReturnValue(emObject, methodName);

		// A null or empty value passes. Any other value must be "true" or "false" in any case.
		if (isNotEmpty(propValue)
			&& !propValue.equalsIgnoreCase("TRUE")
			&& !propValue.equalsIgnoreCase("FALSE"))

		{
			System.out.println("Validating Boolean Value " + propName + "  " + propValue);
			errorObject.put(propName, " Property must be a Boolean");
		}
	}

	/**
	 * This method is responsible for Validating the Property of Type Number
	 * @param errorObject			Error object containing the list of errors encountered.
	 * @param propName 				Name of the Property which has to be validated.
	 * @param emObject 				Object of the Property
	 */
	public void validateNumberProperty(
		HashVector errorObject,
		String propName,
		Object emObject)
	{
		String propValue = null;
		String methodName = null;

		methodName = "get" + Util.startUpperCase(formatPropName(propName.trim()));

		propValue = getMethodReturnValue(emObject, methodName);

		//If propvalue is not empty validating for Integer.
		if (isNotEmpty(propValue))
		{
			try
			{
				Integer.parseInt(propValue);
			}
			catch (Exception ex)
			{
				errorObject.put(propName, " Property must be a Number");

			}

		}
	}
	
	/**
	 * This method is responsible for Validating the Property of Type Directory
	 * @param errorObject			Error object containing the error encountered while validating.
	 * @param propName				Name of the property to for which to validation is to be done.
	 * @param emObject				Object of the Property which is to be validated.
	 */
	public void validateDirectoryProperty(
		HashVector errorObject,
		String propName,
		Object emObject)
	{
		String propValue = null;
		String methodName = null;
		File filePointer = null;

		methodName = "get" + Util.startUpperCase(formatPropName(propName.trim()));

		propValue = getMethodReturnValue(emObject, methodName);

		// The path must exist and be a directory. A plain file or a missing path is reported.
		if (isNotEmpty(propValue))
		{
			filePointer = new File(propValue);
			if (!filePointer.isDirectory())
				errorObject.put(propName, " Property must be a Directory");
		}
	}

	/**
	 * This method takes the instance of the Object to be validated and the name of
	 * the Method which is to be invoked and returns the returned value of the method.
	 * 
	 * @param emObject					Object of the property on which the Method is to be invoked.
	 * @param methodName 				Name of the Method to be invoked. 
	 * @return							String : returns the String value returned by the method.
	 */
	private String getMethodReturnValue(Object emObject, String methodName)
	{
		Method emMethod = null;
		String emValue = null;
		try
		{           
			emMethod = emClass.getMethod(methodName);
			emValue = (String) emMethod.invoke(emObject);

			return emValue;
		}
		catch (Exception ex)
		{
			throw new NestedRuntimeException("Validation Errors:", ex);
		}

	}

	/**
	 * Method takes the Property Name and checks for '.', if it
	 * finds them deletes them and Returns the reformatted
	 * property name.
	 * @param propName		Parameter the property name which has to be changed.
	 * @return String		The changed Property name
	 */
	private String formatPropName(String propName)
	{

		StringBuffer strBuf = new StringBuffer(propName);

		for (int i = 0; i < strBuf.length(); i++)
		{
			if (strBuf.charAt(i) == '.')
			{
				// After a deletion, the character that moves into position i is not examined on
				// this pass, because i still advances.
				strBuf.deleteCharAt(i);
			}
		}
		return strBuf.toString();
	}

	private boolean isNotEmpty(String propValue)
	{
		// Only null and "" count as empty. Whitespace such as " " is not empty and is validated.
		return (propValue != null && !propValue.equalsIgnoreCase("")); 
	}
	
	/**
	 * Type codes passed to addValidationRule and compared in validate().
	 */
	interface Types
	{
		int BOOLEAN_PROPERTYTYPE = 1;

		int INT_PROPERTYTYPE = 2;

		int DIR_PROPERTYTYPE = 3;

	}

}
