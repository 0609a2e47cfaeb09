package com.fendano.BusinessLogic.Constant;

/**
 * Role of the organization in the overall system which is used to
 * define workflows.
 * <ul>
 * <li> When the organizations are loaded from data, this field indicates
 * who the organization is for operations like billing and offer approval.
 * <li> Changing these values will invalidate existing data.
 * <li> This starts from 0, and not 1, because some objects default to 0.
 * </ul>
 *
 */
public final class OrganizationType {

	/**
	 *  any can be used to flag a search that can look for any type regardless of data
	 */
	public static final int any = 999;
	/**
	 * 999 is kept well outside the stored type range so a search flag cannot collide with a real
	 * type.
	 */
	public static final Integer ANY = new Integer(any);
	
    /** Unknown state for storage object */
    public static final int unknown = 0;
    /**
     * Zero is the value of an uninitialized int field, so an unset type reads as unknown rather
     * than as a real role.
     */
    public static final Integer UNKNOWN = new Integer(unknown);

    /** Buyer organization */
    public static final int buyer = 1;
    public static final Integer BUYER = new Integer(buyer);

    /** Seller organization */
    public static final int seller = 2;
    public static final Integer SELLER = new Integer(seller);

    /** System organization */
    public static final int system = 3;
    public static final Integer SYSTEM = new Integer(system);

    /** Trader organization */
    public static final int trader = 4;
    public static final Integer TRADER = new Integer(trader);

    /** Self-service organization */
    public static final int selfService = 5;
    /**
     * Numbers 5 and 6 are separate from OrganizationServiceType's self_service 1 and full_service
     * 2, so the two sets of constants cannot be interchanged.
     */
    public static final Integer SELFSERVICE = new Integer(selfService);

    /** Full-service organization */
    public static final int fullService = 6;
    public static final Integer FULLSERVICE = new Integer(fullService);

    /** Business unit organization */
    public static final int businessUnit = 7;
    public static final Integer BUSINESSUNIT = new Integer(businessUnit);

}
