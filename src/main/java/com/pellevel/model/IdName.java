package com.pellevel.model;

/**
 * A value with its label, such as a distance in metres and its text.
 */
public class IdName {
	private long id;
	private String name;

	public IdName(long id, String name) {
		this.id = id;
		this.name = name;
	}
}
