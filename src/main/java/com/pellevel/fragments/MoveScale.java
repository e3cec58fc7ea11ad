/*
 * Lets the user rotate, pan and zoom the gallery photo stored in CreateFoon.foon, then turns the
 * framed view into the foon's image. The photo loads into a SubsamplingScaleImageView, and the
 * seek bar rotates the view in 10-degree steps. Use snapshots the view's drawing cache, makes it
 * circular at the same angle, shrinks it and writes it as a PNG to Const.TEMP_PHOTO before opening
 * FoonTxtWho. An overlay image is hidden three seconds after the view is created.
 */
package com.pellevel.fragments;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.pellevel.R;
import com.pellevel.custom.CustomFragment;
import com.pellevel.model.Foon;
import com.pellevel.utils.Const;
import com.pellevel.utils.Log;
import com.pellevel.utils.Utils;
import com.pellevel.utils.image.ImageUtils;
import com.pellevel.utils.image.SubsamplingScaleImageView;

import java.io.FileOutputStream;

public class MoveScale extends CustomFragment {

	private  SeekBar rotate;
	private  SubsamplingScaleImageView img;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, R.layout.move_scale);
		img= (SubsamplingScaleImageView) v.findViewById(R.id.preview_view);
		img.setDataListener(new SubsamplingScaleImageView.DataListener() {

			@Override
			public void onImageLoad(boolean success, int w, int h) {
				// After a successful load, a worker thread waits one second and then, on the UI
				// thread, lowers the minimum scale to 0.001 so the photo can be zoomed out much
				// further; a failed load leaves the scale limits untouched.
				if(success)
				{
					// Relax the minimum scale shortly after the image has loaded
					new Thread(new Runnable() 
					{

						@Override
						public void run() 
						{
							try 
							{
								Thread.sleep(1000);
							} catch (InterruptedException e) 
							{
								e.printStackTrace();
							}
							parent.runOnUiThread(new Runnable()
							{
								@Override
								public void run() 
								{
									img.setMinScale(0.001f);								
								}
							});
						}
					}).start();
				}
			}
		});
		img.setImageFile(CreateFoon.foon.getGalPath());
		setTouchNClick(R.id.btnUse);
		final String str=getString(R.string.rotate_dgr);
		final TextView lbl=(TextView) findViewById(R.id.lblDegree);
		lbl.setText(str.replace("@@", 0+""));
		rotate=(SeekBar) findViewById(R.id.rotate);
		rotate.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
		{
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
				// Progress counts in tens of degrees: progress 9 shows and applies 90.
				lbl.setText(str.replace("@@", (progress*10)+""));
				img.setRotation(progress*10);

			}
		});
		Handler mHandler = new Handler();
		Runnable mRunnable=new Runnable() 
		{
			@Override
			public void run() 
			{
				findViewById(R.id.imageView1).setVisibility(View.INVISIBLE);
			}
		};
		// The runnable is posted on a Handler tied to the UI thread, so the overlay is hidden
		// there three seconds after creation.
		mHandler.postDelayed(mRunnable, 3000);
		return v;
	}


	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId())
		{
		case R.id.btnUse:
			Toast.makeText(getActivity(),R.string.alert_wait,Toast.LENGTH_LONG).show();
			Matrix mat=new Matrix();
			mat.postRotate(rotate.getProgress()*10);
			img.setDrawingCacheEnabled(true);
			img.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
			// The cache holds what the view shows right now, so the user's pan and zoom carry into
			// the saved image.
			Bitmap bitmap = img.getDrawingCache();
			bitmap=ImageUtils.getCompressedBm(ImageUtils.getCircularBitmap(bitmap,rotate.getProgress()*10),856, 824,2);
			// The output is 200 pixels smaller than Foon.INNER_FRAME on each axis; a 700 by 700
			// frame gives a 500 by 500 bitmap.
			bitmap=Bitmap.createScaledBitmap(bitmap, (int)Foon.INNER_FRAME.width()-200, (int)Foon.INNER_FRAME.height()-200, true);
			Log.e("BITMAp",bitmap.getWidth()+"_"+bitmap.getHeight());
			try {
				try (FileOutputStream out = new FileOutputStream(Const.TEMP_PHOTO)) {
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
				}
				// The foon points at the file and the next screen opens only after the PNG is
				// written; any exception shows the err_unexpect dialog and keeps the user here.
				CreateFoon.foon.setImg(Const.TEMP_PHOTO);
				parent.addFragment(new FoonTxtWho());
			} catch (Exception e) {
				e.printStackTrace();
				Utils.showDialog(parent, R.string.err_unexpect);
			}
			// This runs after both success and failure, so the next press of Use builds a fresh
			// cache.
			img.setDrawingCacheEnabled(false);
			break;
		}
	}
}
