package com.pellevel.utils.image;

/**
 * What the picture choosers share: the labels of their options and the remove callback.
 */
public class ImageSelector {

	/** The chooser's items: 0 the gallery, 1 the camera, 2 removing the picture. */
	public static final String[] DIALOG_OPTIONS = { "Choose from Gallery",
			"Take a Photo", "Remove Picture" };

	/** Told when the user chooses to remove the picture. */
	public interface RemoveListener {
		void onRemove();
	}
}
