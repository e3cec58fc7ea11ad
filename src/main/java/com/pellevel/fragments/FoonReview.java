/*
 * Last step of creating a Foon: builds a framed image from CreateFoon.foon on a worker thread and
 * shows it, offering a retry dialog if the image comes back null. Next uploads the Foon with that
 * image through WebHelper.addFoon; on success it clears the tab stacks and shows the new Foon in
 * FoonDetail on tab1, and on failure it shows the returned error.
 */
package com.pellevel.fragments;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pellevel.R;
import com.pellevel.custom.CustomFragment;
import com.pellevel.utils.Utils;
import com.pellevel.utils.image.FrameGenerator;
import com.pellevel.web.WebHelper;

public class FoonReview extends CustomFragment {

	private Bitmap foonImg;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = super.onCreateView(inflater, R.layout.foon_review);

		loadImg();

		setTouchNClick(R.id.btnNext);
		return v;
	}

	private void loadImg() {
		final ProgressDialog dia = showProgressDialog(R.string.alert_wait);

		new Thread(new Runnable() {
			@Override
			public void run() {
				final Bitmap bm = FrameGenerator.getFramedImage(parent,
						CreateFoon.foon);

				parent.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dia.dismiss();
						ImageView img = (ImageView) findViewById(R.id.img);
						img.setImageBitmap(bm);
						// Kept for the upload in onClick; it stays null when framing failed.
						foonImg = bm;

						if (bm == null)
							Utils.showDialog(parent, R.string.err_failed_img,
									R.string.try_again, R.string.cancel,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog,
												int which) {
											// Retry runs the whole load again, with a new progress
											// dialog and worker thread.
											loadImg();
										}
									});
					}
				});
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		if (v.getId() == R.id.btnNext) {
			final ProgressDialog dia = showProgressDialog(R.string.alert_foon_upload);

			new Thread(new Runnable() {

				@Override
				public void run() {
					// addFoon returns null on success and an error message otherwise.
					final String err = WebHelper.addFoon(CreateFoon.foon,
							foonImg);

					parent.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							dia.dismiss();

							if (err == null) {
								// Clears the stack of the tab the user was on, then tab1, before
								// switching to tab1 and adding FoonDetail there.
								parent.clearTabStack(parent.currentTab.getId());
								parent.clearTabStack(R.id.tab1);

								parent.setCurrentTab(R.id.tab1);

								FoonDetail detail = new FoonDetail();

								Bundle arg = new Bundle();
								arg.putSerializable(
										"extraData",
										CreateFoon.foon);
								detail.setArg(arg);
								parent.addFragment(R.id.tab1, detail);
							} else {
								Utils.showDialog(parent, err);
							}
						}
					});

				}
			}).start();
		}
	}
}
