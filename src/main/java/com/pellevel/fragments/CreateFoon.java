package com.pellevel.fragments;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.pellevel.R;
import com.pellevel.custom.CustomFragment;
import com.pellevel.model.Foon;
import com.pellevel.utils.Const;
import com.pellevel.utils.image.ImageSelectorFragment;
import com.pellevel.utils.image.ImageUtils;

import java.io.FileOutputStream;

/**
 * Root of the create tab: the picture comes from the gallery (then MoveScale) or the camera (then
 * PreviewPic). Every step of the creation works on the static foon, a new one for each picture.
 */
public class CreateFoon extends CustomFragment {
	public static Foon foon = new Foon();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, R.layout.create_foon);
		setTouchNClick(R.id.btnGal);
		setTouchNClick(R.id.btnCam);
		return v;
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		if (v.getId() == R.id.btnGal)
			ImageSelectorFragment.openGallary(this);
		else if (v.getId() == R.id.btnCam)
			ImageSelectorFragment.openCamera(this, Const.TEMP_PHOTO1);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != Activity.RESULT_OK)
			return;
		if (requestCode == 1000 && data != null && data.getData() != null) {
			foon = new Foon();
			foon.setGalPath(getPath(data.getData()));
			parent.addFragment(new MoveScale());
		} else if (requestCode == 1001) {
			foon = new Foon();
			// The photo's centre, cut to a circle and sized for the frame, as MoveScale prepares it.
			try {
				Bitmap bm = ImageUtils.getCompressedBm(ImageUtils.getCircularBitmap(BitmapFactory.decodeFile(Const.TEMP_PHOTO1.getPath()), 0), 856, 824, 2);
				bm = Bitmap.createScaledBitmap(bm, (int) Foon.INNER_FRAME.width() - 200, (int) Foon.INNER_FRAME.height() - 200, true);
				FileOutputStream out = new FileOutputStream(Const.TEMP_PHOTO);
				bm.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
				foon.setImg(Const.TEMP_PHOTO);
				parent.addFragment(new PreviewPic());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The file behind a picked picture: a file Uri's own path, else the gallery's DATA column.
	 */
	private String getPath(Uri uri) {
		if ("file".equals(uri.getScheme()))
			return uri.getPath();
		String path = null;
		Cursor c = parent.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (c != null) {
			if (c.moveToFirst())
				path = c.getString(0);
			c.close();
		}
		return path;
	}
}
