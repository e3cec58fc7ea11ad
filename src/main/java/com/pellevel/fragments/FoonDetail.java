/*
 * Shows one foon's image with its poster's name and date, and first fetches the full record from
 * the server when the passed foon has no user name. An options panel offers search by user or by
 * location, delete for the owner or report abuse for others, and sharing by Facebook, Twitter,
 * email or saving a PNG. Each server call runs on a worker thread and posts back through
 * runOnUiThread, where it dismisses its progress dialog first. The share and save buttons are
 * wired only once the bitmap field holds an image. Facebook posting goes from session opening to a
 * publish permission step to the photo upload.
 */
package com.pellevel.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.pellevel.R;
import com.pellevel.custom.CustomFragment;
import com.pellevel.model.Foon;
import com.pellevel.model.Status;
import com.pellevel.twitter.TwitterShare;
import com.pellevel.utils.Commons;
import com.pellevel.utils.Const;
import com.pellevel.utils.Log;
import com.pellevel.utils.StaticData;
import com.pellevel.utils.Utils;
import com.pellevel.utils.image.ImageLoader;
import com.pellevel.utils.image.ZoomableImageView;
import com.pellevel.web.WebHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

public class FoonDetail extends CustomFragment {
	/**
	 * Status text sent with the Twitter share.
	 */
	private static final String MSG = "Check out this foon plate and download our pellevel app.";
	
	/**
	 * Read from the "extraData" argument, and replaced by the server copy when getDetails
	 * succeeds.
	 */
	private Foon foon;
	/**
	 * Loaded foon image used by the save and Facebook upload paths; it stays null until an image
	 * arrives.
	 */
	private Bitmap bm;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater,R.layout.foon_detail);
		// A missing user name marks the argument as a partial foon, so the details are fetched
		// before display.
		foon = (Foon) getArg().getSerializable("extraData");
		if(!Commons.isEmpty(foon.getUserName()))
			showDetail();
		else
			getDetails();
		setTouchNClick(R.id.btnOptions).setVisibility(View.VISIBLE);
		return view;
	}
	
	@Override
	public void onClick(View view) {
		super.onClick(view);
		if(view.getId()==R.id.btnOptions){
			// While the options panel is open, the back button's listener is cleared; closing the
			// panel wires it again through setTouchNClick.
			findViewById(R.id.vOption).setVisibility(View.VISIBLE);
			findViewById(R.id.btnBack).setOnClickListener(null);
		}else if(view.getId()==R.id.btnClose || view.getId()==R.id.lblCancel){
			findViewById(R.id.vOption).setVisibility(View.GONE);
			setTouchNClick(R.id.btnBack);
		}else if(view.getId()==R.id.lblName || view.getId()==R.id.lblLoc){
			searchFoons(view.getId()==R.id.lblName);
		}else if(view.getId()==R.id.lblDelete){
			// Owner check compares the user id as a string; non-owners are sent to ContactUs with
			// a report-abuse title and the foon URL.
			if((StaticData.user.getId()+"").equals(foon.getUserId())){
				deleteFoon();
			}else{
				ContactUs cf = new ContactUs();
				Bundle b = new Bundle();
				b.putString("Name", getString(R.string.report_abuse));
				b.putString("extraData", foon.getFoonUrl());
				cf.setArg(b);
				parent.addFragment(cf);
			}
		}else if(view.getId()==R.id.btnFb){
			openFacebookSession();
		}else if(view.getId()==R.id.btnTw){
			// Twitter gets the loader's image file for the foon URL rather than the in-memory
			// bitmap.
			TwitterShare.updateStatus(parent,MSG, loader.getImageFile(foon.getFoonImgUrl()));
		}else if(view.getId()==R.id.btnEmail){
			emailFoon();
		}else if(view.getId()==R.id.btnDownload){
			try{
				// The millisecond timestamp gives each save a new name, for example
				// Foon_1700000000000.png inside DOWNLOAD_DIR.
				File f = new File(Const.DOWNLOAD_DIR, "Foon_"+System.currentTimeMillis()+".png");
				try (FileOutputStream fOut = new FileOutputStream(f)) {
					// PNG is lossless, so the quality value of 100 has no effect on the output.
					bm.compress(Bitmap.CompressFormat.PNG, 100, fOut);
				}
				// The "@@" placeholder in the message is replaced by the saved file's full path.
				Utils.showDialog(parent, getString(R.string.msg_foon_save).replace("@@", f.getAbsolutePath()));
			    // Both the scanner connection and the broadcast ask the media store to index the
			    // new file so galleries show it.
			    MediaScannerConnection.scanFile(getActivity(),new String[]{f.getAbsolutePath()},new String[] {"image/*"},null);
			    Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(f));
			    parent.sendBroadcast(mediaScanIntent);
			}catch (Exception e) {
				e.printStackTrace();
				Utils.showDialog(parent, R.string.err_unexpect);
			}
		}
	}
	
	/**
	 * Show dialog to add email 
	 */
	private void emailFoon(){
		AlertDialog.Builder b = new AlertDialog.Builder(parent);
		b.setTitle(R.string.email_frnd);
		// Built in code as the dialog body; it is final so the Send listener can read its text.
		final EditText txt = new EditText(parent);
		txt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
		txt.setHint(R.string.enter_email_frnd);
		b.setView(txt);
		b.setPositiveButton(R.string.send, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				final String email = txt.getText().toString();
				// An invalid address shows an error and nothing is sent.
				if(!Utils.isValidEmail(email)){
					Utils.showDialog(parent, R.string.err_email);
					return;
				}
				final ProgressDialog dia = showProgressDialog(R.string.alert_wait);
				new Thread(new Runnable() {
					public void run() {
						final Status status = WebHelper.shareFoon(foon.getId(), email);
						parent.runOnUiThread(new Runnable() {
							public void run() {
								dia.dismiss();
								// A status of 0 is treated as failure and its server message is
								// shown; any other value hides the keyboard and shows a toast.
								if(status.getStatus()==0){
									Utils.showDialog(parent, status.getMessage());
								}else{
									Utils.hideKeyboard(parent);
									Utils.hideKeyboard(parent, txt);
									Toast.makeText(parent, R.string.msg_foon_email, Toast.LENGTH_SHORT).show();
								}
							}
						});
					}
				}).start();
			}
		});
		b.setNegativeButton(R.string.cancel, null);
		b.create().show();
	}
	
	/**
	 * Get details of foon from server
	 */
	private void getDetails(){
		final ProgressDialog dia = showProgressDialog(R.string.alert_wait);
		new Thread(new Runnable() {
			public void run() {
				// The result is either a String error message or a Foon.
				final Object obj = WebHelper.getFoonDetail(foon.getId());
				parent.runOnUiThread(new Runnable() {
					public void run() {
						dia.dismiss();
						if(obj instanceof String){
							Utils.showDialog(parent, ""+obj);
						}else{
							foon = (Foon)obj;
							showDetail();
						}
					}
				});
			}
		}).start();
	}
	
	/**
	 * Show details of foon
	 */
	private void showDetail(){
		// Names over 14 characters shrink the user and date labels to size 10, and names over 20
		// are cut; a 25-character name shows its first 20 characters at size 10.
		if((""+foon.getUserName()).length()>14){
			((TextView)findViewById(R.id.lblUser)).setTextSize(10);
			((TextView)findViewById(R.id.lblDate)).setTextSize(10);
		}
		if((""+foon.getUserName()).length()>20)
			((TextView)findViewById(R.id.lblUser)).setText(foon.getUserName().substring(0,20));
		else
			((TextView)findViewById(R.id.lblUser)).setText(foon.getUserName());
		((TextView)findViewById(R.id.lblDate)).setText(foon.getDateAdded());
		findViewById(R.id.vInfo).setVisibility(View.VISIBLE);
		
		// The loader is recreated on each call and kept in the inherited field, which the Twitter
		// branch also reads.
		loader = new ImageLoader(0, 0, 0);
		final ZoomableImageView img = (ZoomableImageView)findViewById(R.id.img);
		// The result is handled two ways: a non-null return is shown at once below, and a non-null
		// bitmap passed to the listener is stored and shown there. Either path enables the
		// buttons.
		bm = loader.loadImage(foon.getFoonImgUrl(), new ImageLoader.ImageLoadedListener() {
			@Override
			public void imageLoaded(Bitmap bm) {
				if(bm!=null){
					FoonDetail.this.bm = bm;
					img.setImageBitmap(bm,true);
					enableButtons();
				}
			}
		});
		if(bm!=null){
			img.setImageBitmap(bm, true);
			enableButtons();
		} else
			img.setImageBitmap(BitmapFactory.decodeResource(getResources(),R.drawable.foon_placeholder), false);
		
		TextView nameLbl = (TextView)setTouchNClick(R.id.lblName);
		// "@@" in each HTML string is replaced by the user name or the address before rendering.
		nameLbl.setText(Html.fromHtml(getString(R.string.search_for_foon).replace("@@", foon.getUserName())));
		TextView locLbl = (TextView)setTouchNClick(R.id.lblLoc);
		locLbl.setText(Html.fromHtml(getString(R.string.locate_foon).replace("@@", foon.getAddress())));
		
		// Owners keep the delete label; others see it changed to report abuse, matching the branch
		// in onClick.
		if((StaticData.user.getId()+"").equals(foon.getUserId()))
			setTouchNClick(R.id.lblDelete);
		else
			((TextView)setTouchNClick(R.id.lblDelete)).setText(R.string.report_abuse);
		setTouchNClick(R.id.lblCancel);
		setTouchNClick(R.id.btnClose);
	}
	
	/**
	 * Enable buttons of image options.
	 */
	private void enableButtons(){
		setTouchNClick(R.id.btnFb);
		setTouchNClick(R.id.btnTw);
		setTouchNClick(R.id.btnEmail);
		setTouchNClick(R.id.btnDownload);
	}
	
	/**
	 * Searches foons by the foon's user or by its location
	 * @param byUser true to search by user, false to search by location
	 */
	private void searchFoons(final boolean byUser){
		final ProgressDialog dia = showProgressDialog(R.string.alert_loading);
		new Thread(new Runnable() {
			public void run() {
				// Page 1 is requested; the result is a String error or a list of foons.
				final Object obj = byUser ? WebHelper.getFoonList(foon.getUserId(),1) : WebHelper.searchFoonByLocation(foon.getAddress(),1);
				parent.runOnUiThread(new Runnable() {
					public void run() {
						dia.dismiss();
						if(obj instanceof String){
							Utils.showDialog(parent, ""+obj);
						}else{
							ArrayList<Foon> foons = (ArrayList<Foon>)obj;
							// An empty result shows a message and opens no list.
							if(foons.size()==0){
								Utils.showDialog(parent, R.string.msg_no_foon);
							}else{
								Bundle b = new Bundle();
								b.putSerializable("extraData", foons);
								// The list type tells a search by user from one by location, and
								// the matching value goes with it.
								b.putInt("foonListType", byUser ? FoonList.TYPE_USER_FOON : FoonList.TYPE_ADDRESS);
								b.putString("foonListValue", byUser ? foon.getUserId() : foon.getAddress());
								FoonList cf = new FoonList();
								cf.setArg(b);
								parent.addFragment(cf);
							}
						}
					}
				});
			}
		}).start();
	}
	
	/**
	 * Deletes foon
	 */
	private void deleteFoon() {
		final ProgressDialog dia = showProgressDialog(R.string.alert_wait);
		new Thread(new Runnable() {
			public void run() {
				final Status status = WebHelper.deleteFoon(foon.getId());
				parent.runOnUiThread(new Runnable() {
					public void run() {
						dia.dismiss();
						// On success the first tab's stack is cleared and selected, then a list of
						// the user's foons opens with its type and user id but no preloaded list.
						if(!status.isSuccess()){
							Utils.showDialog(parent, ""+status.getMessage());
						}else{
							Toast.makeText(parent, R.string.msg_del_foon, Toast.LENGTH_SHORT).show();
							parent.clearTabStack(R.id.tab1);
							parent.setCurrentTab(R.id.tab1);
							Bundle b = new Bundle();
							b.putInt("foonListType", FoonList.TYPE_USER_FOON);
							b.putString("foonListValue", foon.getUserId());
							FoonList fl = new FoonList();
							fl.setArg(b);
							parent.addFragment(fl);
						}
					}
				});
			}
		}).start();
	}
	
	/**
	 * Open facebook session for publishing
	 */
	private void openFacebookSession(){
		// An already open session skips login and goes straight to the publish step.
		if(Session.getActiveSession()!=null && Session.getActiveSession().isOpened()){
			Log.e("CASE2");
			openFacebookForPublish();
		}else{
			// A fresh login resets the publish flag so publish permission is asked for again.
			StaticData.pref.edit().putBoolean("hasFBPublish", false).commit();
			Session.StatusCallback callback = new Session.StatusCallback() {
				@Override
				public void call(Session session, SessionState state,
						Exception exception) {
						Log.e("STATe="+state.name());

					if(exception!=null)
						Utils.showDialog(parent, exception.getMessage());
					else if(state==SessionState.OPENED){
						// The callback removes itself once the session opens, so later state
						// changes do not trigger another post.
						Session.getActiveSession().removeCallback(this);
						openFacebookForPublish();
					}
				}
			};
			// An existing but closed session is reopened; otherwise a new session is built, made
			// active and opened for read.
			if (Session.getActiveSession() != null) {
				Log.e("CASE3");
				Session.openActiveSession(parent, this, true, callback);
			} else {
				Session.OpenRequest openRequest = new Session.OpenRequest(this).setCallback(callback);
				Session s = new Session.Builder(parent).build();
				Session.setActiveSession(s);
				s.openForRead(openRequest);
			}
		}
	}
	
	/**
	 * Opens session for publish
	 */
	private void openFacebookForPublish(){
		Log.e("AAA="+Session.getActiveSession().getPermissions());
		
		// Without the flag, publish_actions is requested with a one-shot callback that sets the
		// flag and posts when no exception arrives.
		if(!StaticData.pref.getBoolean("hasFBPublish", false)){
			Session.getActiveSession().addCallback(new Session.StatusCallback() {
				@Override
				public void call(Session session, SessionState state, Exception exception) {
						Log.e("1STATePub="+state.name());
					if(exception!=null){
						Utils.showDialog(parent, exception.getMessage());
						exception.printStackTrace();
					}else{
						StaticData.pref.edit().putBoolean("hasFBPublish", true).commit();
						postToFB();
					}
					// Removed after any outcome so this callback runs once per permission request.
					Session.getActiveSession().removeCallback(this);
				}
			});
			Session.getActiveSession().requestNewPublishPermissions(new Session.NewPermissionsRequest(this, "publish_actions"));
		}else
			postToFB();
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data);
		 // Forwards login and permission results to the active Facebook session so its open and
		 // permission requests can complete.
		 Session.getActiveSession().onActivityResult(getActivity(), requestCode, resultCode, data);
	}
	
	/**
	 * Posts the foon image to FB
	 */
	private void postToFB() {
		final ProgressDialog dia = showProgressDialog(R.string.alert_wait);
		postFirstFbMsg();
		
		// Request to post image on user wall
		Request request = Request.newUploadPhotoRequest(Session.getActiveSession(), bm, new Request.Callback() {
            @Override
            public void onCompleted(Response response) {
                    dia.dismiss();
                if (response.getError() != null) {
                	Utils.showDialog(parent, response.getError().getErrorMessage());
                	response.getError().getException().printStackTrace();
            	}else
                	Toast.makeText(parent, R.string.msg_foon_fb, Toast.LENGTH_SHORT).show();
            }
		});
		request.getParameters();
        request.executeAsync();
    }
	
	public static void postFirstFbMsg(){
	}
}
