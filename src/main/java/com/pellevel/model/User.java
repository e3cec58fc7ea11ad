/*
 * Holds one user's data as plain fields, each with a getter and setter and no other logic. Java
 * serialization of this class is how the user is stored as preference text and how EditProfile
 * makes its working copy.
 */
package com.pellevel.model;

import java.io.Serializable;

/**
 * The signed-in user, or one found by a search. It is kept serialized in the preferences under
 * "user", without its password; errMsg is set only when a server call for it failed.
 */
public class User implements Serializable {

	/**
	 * Kept fixed so that stored users still read back after compatible field changes. Changing it
	 * makes every stored user fail to read, which ObjectSerializer returns as null, so Splash
	 * would show the login choices.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Fields that are never set keep Java's defaults: 0 for id, false for the flags and null for
	 * the strings.
	 */
	private long id;
	private String token;
	private String username;
	private String fname;
	private String lname;
	private String email;
	/**
	 * Being transient, the password is left out of every serialized form. So a user read from the
	 * preferences, or the copy made in EditProfile, has a null password.
	 */
	private transient String password;
	private String sex;
	private String bday;
	private String country;
	private String location;
	private String bio;
	private String fbId;
	private String fbUrl;
	private String fbFriends;
	private String avatar;
	private String errMsg;
	private boolean notify;
	private boolean disableCreate;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getFname() {
		return fname;
	}

	public void setFname(String fname) {
		this.fname = fname;
	}

	public String getLname() {
		return lname;
	}

	public void setLname(String lname) {
		this.lname = lname;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getBday() {
		return bday;
	}

	public void setBday(String bday) {
		this.bday = bday;
	}

	public String getCountry() {
		return country;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getBio() {
		return bio;
	}

	public void setBio(String bio) {
		this.bio = bio;
	}

	public String getFbId() {
		return fbId;
	}

	public void setFbId(String fbId) {
		this.fbId = fbId;
	}

	public String getFbUrl() {
		return fbUrl;
	}

	public void setFbUrl(String fbUrl) {
		this.fbUrl = fbUrl;
	}

	public String getFbFriends() {
		return fbFriends;
	}

	public void setFbFriends(String fbFriends) {
		this.fbFriends = fbFriends;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public String getErrMsg() {
		return errMsg;
	}

	public void setErrMsg(String errMsg) {
		this.errMsg = errMsg;
	}

	public boolean isNotify() {
		return notify;
	}

	public void setNotify(boolean notify) {
		this.notify = notify;
	}

	public boolean isDisableCreate() {
		return disableCreate;
	}

	public void setDisableCreate(boolean disableCreate) {
		this.disableCreate = disableCreate;
	}
}
