// Stand-in for the Facebook SDK 3 GraphUser: a plain sign-in stand-in, no network; fields come from the account file.
package com.facebook.model;

import java.util.Properties;

/**
 * A Facebook user as its fields (keys as in the Graph API: id, username, first_name, last_name,
 * birthday, link, email, gender, location, bio...).
 */
public class GraphUser {
	private final Properties fields;

	public GraphUser(Properties fields) {
		this.fields = fields;
	}

	/** @return the field's text, or null when the user has no such field */
	public Object getProperty(String name) {
		return fields.getProperty(name);
	}

	public String getId() {
		return fields.getProperty("id");
	}

	public String getUsername() {
		return fields.getProperty("username");
	}

	public String getFirstName() {
		return fields.getProperty("first_name");
	}

	public String getLastName() {
		return fields.getProperty("last_name");
	}

	public String getBirthday() {
		return fields.getProperty("birthday");
	}

	public String getLink() {
		return fields.getProperty("link");
	}
}
