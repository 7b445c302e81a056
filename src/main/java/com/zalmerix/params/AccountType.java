/*
 * Preference key name plus two account codes: USER is 0, GUEST is 1.
 */
package com.zalmerix.params;

public class AccountType {
    	/*
	 * RegularMember/Guest
	 */
	public static final String ACCOUNT_TYPE = "account_type";
	
	public static final int USER = 0;
	public static final int GUEST = 1;

}
