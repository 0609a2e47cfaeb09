/*
 * Service-type codes for organizations, each given both as an int and as a matching boxed Integer
 * for use where objects are needed.
 */
package com.fendano.BusinessLogic.Constant;

import java.io.Serializable;

public class OrganizationServiceType implements Serializable {

	public static final int self_service = 1;
	public static final Integer SELF_SERVICE = new Integer(self_service);

	public static final int full_service = 2;
	public static final Integer FULL_SERVICE = new Integer(full_service);
	
	public static final int owner = 3;
	public static final Integer OWNER = new Integer(owner);
	
}
