package com.tornedex.stub;

import com.tornedex.entity.BusinessStaff;

/** An operator as the back-end replacement keeps it: the staff entry with its login data. */
public class Operator extends BusinessStaff {
	/** MD5 of the password, as the app sends it. */
	public String password;
	public String branchCode;
	public int sex;
}
