/*
 * Holds one item's data: a local image file, a frame image path, four text fields, a location
 * pair, an eat-in choice and server-side identifiers and URLs. It is Serializable and Cloneable,
 * so a whole item can be passed around or copied in one step. The frame geometry is fixed:
 * getFrameW and getFrameH return constants, and INNER_FRAME marks a rectangle inside that frame.
 * getImg decodes the stored file each time it is called.
 */
package com.pellevel.model;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;

import java.io.File;
import java.io.Serializable;

public class Foon implements Cloneable, Serializable {

	private static final long serialVersionUID = -8718678297018345362L;

	private String address = "";
	private boolean eatIn;
	private String galPath;

	/**
	 * Spans x 203 to 877 and y 182 to 862, so it is 674 wide and 680 tall, inside the 1080 by 893
	 * frame from getFrameW and getFrameH.
	 */
	public static final RectF INNER_FRAME = new RectF(203, 182, 877, 862);

	public static final int BORDER_W = 100;

	private File img;

	/**
	 * A relative file name used as the default until setFramePath replaces it.
	 */
	private String framePath = "frameimg.png";

	/**
	 * The text fields start as empty strings, so callers can read them without a null check; the
	 * server-side fields below start as null.
	 */
	private String txtWho1 = "";
	private String txtWhere2 = "";
	private String txtWhen3 = "";
	private String txtMsg4 = "";
	/**
	 * When this is set, toString reads indexes 0 and 1, so it needs at least two entries.
	 */
	private double[] location;

	private String id, userId, userName, dateAdded, foonImgUrl, foonImgThumbUrl,
			foonUrl;

	private boolean eatSelected;

	public String getFoonUrl() {
		return foonUrl;
	}

	public void setFoonUrl(String foonUrl) {
		this.foonUrl = foonUrl;
	}

	public boolean isEatSelected() {
		return eatSelected;
	}

	public void setEatSelected(boolean eatSelected) {
		this.eatSelected = eatSelected;
	}

	public String getUserName() {
		return userName;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getDateAdded() {
		return dateAdded;
	}

	public void setDateAdded(String dateAdded) {
		this.dateAdded = dateAdded;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getFoonImgUrl() {
		return foonImgUrl;
	}

	public void setFoonImgUrl(String foonImgUrl) {
		this.foonImgUrl = foonImgUrl;
	}

	public String getFoonImgThumbUrl() {
		return foonImgThumbUrl;
	}

	public void setFoonImgThumbUrl(String foonImgThumbUrl) {
		this.foonImgThumbUrl = foonImgThumbUrl;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public double[] getLocation() {
		return location;
	}

	public void setLocation(double[] location) {
		this.location = location;
	}

	/**
	 * Decodes the file again on every call and returns a new Bitmap; BitmapFactory returns null if
	 * the file cannot be decoded, and a null img throws NullPointerException.
	 */
	public Bitmap getImg() {
		return BitmapFactory.decodeFile(img.getAbsolutePath());
	}

	public File getImgFile() {
		return img;
	}

	public void setImg(File img) {
		this.img = img;
	}

	public String getFramePath() {
		return framePath;
	}

	public void setFramePath(String framePath) {
		this.framePath = framePath;
	}

	@Override
	public Foon clone() {
		Foon clone = null;
		try {
			clone = (Foon) super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return clone;
	}

	/**
	 * Fixed sizes that do not depend on framePath.
	 */
	public int getFrameW() {
		return 1080 ;
	}

	public int getFrameH() {
		return 893;
	}

	public String getTxtWho1() {
		return txtWho1;
	}

	public void setTxtWho1(String txtWho1) {
		this.txtWho1 = txtWho1;
	}

	public String getTxtWhere2() {
		return txtWhere2;
	}

	public void setTxtWhere2(String txtWhere2) {
		this.txtWhere2 = txtWhere2;
	}

	public String getTxtWhen3() {
		return txtWhen3;
	}

	public void setTxtWhen3(String txtWhen3) {
		this.txtWhen3 = txtWhen3;
	}

	public String getTxtMsg4() {
		return txtMsg4;
	}

	public void setTxtMsg4(String txtMsg4) {
		this.txtMsg4 = txtMsg4;
	}

	public boolean isEatIn() {
		return eatIn;
	}

	public void setEatIn(boolean eatIn) {
		this.eatIn = eatIn;
	}

	public String getGalPath() {
		return galPath;
	}

	public void setGalPath(String galPath) {
		this.galPath = galPath;
	}

	@Override
	public String toString() {
		if (location != null)
			return location[0] + "_" + location[1];
		return super.toString();
	}

}
