package com.umeng.fb.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the Umeng feedback SDK's user info: the contact fields the user typed.
 */
public class UserInfo {
	private Map<String, String> mContact = new HashMap<String, String>();

	public Map<String, String> getContact() {
		return mContact;
	}
}
